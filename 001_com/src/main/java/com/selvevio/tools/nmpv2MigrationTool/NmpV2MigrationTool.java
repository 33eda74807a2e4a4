/*
 * Finds out whether data of a version 1 install is still waiting to be taken over into the version
 * 2 data folder, and copies it on request. The constructor fixes, once and by running mode
 * (server, client or standalone), the version 1 and version 2 folders and the two check files
 * whose presence decides isMigrated(); in SBM releases none of them are set.
 * openMigrationToolWindow() shows a window on the SWT display thread where the user may pick
 * another target folder, kept in customDataFolder_brivano, and its migrate button calls
 * migrateData(), which picks the server or standalone copy by mode. Both copies take the settings
 * file into the version 2 default folder first, reload it, then copy the data files into the
 * chosen target and point the in-memory settings at that target.
 */
package com.selvevio.tools.nmpv2MigrationTool;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides methods to detect nmp version 1 uses (standalone or server) as well as to migrate this nmp 1 data to nmp 2 data.
 *
 */
public class NmpV2MigrationTool {

	/**
	 * The application logic instance.
	 */
	private ApplicationLogic al;

	/**
	 * The default data folder path for NMP v1.
	 */
	private String defaultDataFolder_nmpv1;
	
	/**
	 * The path and name of the checkfile for NMP v1.
	 */
	private String checkFile_nmpv1;
	
	/**
	 * The default data folder path for NMP v2.
	 */
	private String defaultDataFolder_brivano;
	
	/**
	 * The path and name of the checkfile for NMP v2.
	 */
	private String checkFile_brivano;
	
	/**
	 * The custom data folder (selected by the user for migration).
	 */
	private String customDataFolder_brivano;
	
	/**
	 * Constructor.
	 */
	public NmpV2MigrationTool(){
		al=ApplicationLogic.getApplicationLogicInstance();
		// init() runs only here, so the folders are fixed for the object's lifetime by the mode
		// flags as they are at construction.
		init();
	}
	
	/**
	 * Initialize the data paths etc.
	 */
	private void init(){
		// In SBM releases every path field stays null; isMigrated() repeats this check so it
		// returns true without touching them.
		if(!ReleaseInfo.getReleaseInfo().isSBM()){	//no SBM data to migration
			if(al.nmpServerMode){
				defaultDataFolder_nmpv1=System.getProperty("user.home")+System.getProperty("file.separator")+"NMP Server"+System.getProperty("file.separator");
				checkFile_nmpv1=defaultDataFolder_nmpv1+"Settings.properties";
				
				defaultDataFolder_brivano=al.getStaticAppPath()+System.getProperty("file.separator");
				checkFile_brivano=defaultDataFolder_brivano+"Settings.properties";
				// The target starts as the default folder; only the directory dialog in the
				// migration window replaces it.
				customDataFolder_brivano=defaultDataFolder_brivano;
			}
			else if(al.nmpClientMode){
				defaultDataFolder_nmpv1=System.getProperty("user.home")+System.getProperty("file.separator")+"NMP"+System.getProperty("file.separator");
				checkFile_nmpv1=defaultDataFolder_nmpv1+"config.nmpcfg";
				
				defaultDataFolder_brivano=System.getProperty("user.home")+System.getProperty("file.separator")+"BrivaNo Client"+System.getProperty("file.separator");
				checkFile_brivano=defaultDataFolder_brivano+"config.nmpcfg";
				customDataFolder_brivano=defaultDataFolder_brivano;
			}
			else{	//standalone
				defaultDataFolder_nmpv1=System.getProperty("user.home")+System.getProperty("file.separator")+"NMP"+System.getProperty("file.separator");
				checkFile_nmpv1=defaultDataFolder_nmpv1+"config.nmpcfg";
				
				defaultDataFolder_brivano=System.getProperty("user.home")+System.getProperty("file.separator")+"BrivaNo"+System.getProperty("file.separator");
				checkFile_brivano=defaultDataFolder_brivano+"config.nmpcfg";
				customDataFolder_brivano=defaultDataFolder_brivano;
			}
		}
	}
	
	/**
	 * Is NMP v1 data migrated or no NMP v1 data there at all
	 * @return true if NMP v1 data are migrated or no NMP v1 data available
	 */
	public boolean isMigrated(){
		// Client mode always counts as migrated, matching migrateData() and getV1DataPath(), which
		// do nothing for a client.
		if(!ReleaseInfo.getReleaseInfo().isSBM() && !al.nmpClientMode){
			File v1CheckFile=new File(checkFile_nmpv1);
			File v2CheckFile=new File(checkFile_brivano);
			// Not migrated only when the old check file exists and the new one does not. For
			// example, a server with Settings.properties in the old home folder but none in the
			// app path gives false. A migration copies the settings file into
			// defaultDataFolder_brivano, which creates the new check file, so the next check
			// returns true.
			if(v1CheckFile.exists() && !v2CheckFile.exists()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The opened window icon.
	 */
	private Image imgShellIcon=null;
	
	/**
	 * The window icon in the migration tool window.
	 */
    private Image imgWindowIcon=null;
	
	/**
	 * Open the Migration Tool window.
	 */
	public void openMigrationToolWindow(){
		// syncExec runs the whole window, including its event loop below, on the display thread
		// and blocks the calling thread until the window is disposed.
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				// Icons go into fields so the dispose listener can free them; a missing resource
				// leaves the field null and the window opens without that icon, and an IOException
				// from close is ignored.
				try{
					InputStream is = getClass().getResourceAsStream("/images/app_img/settings_small.png");
					if (is!=null){
						imgShellIcon = new Image(Display.getDefault(), is);
						is.close();
					}
					
					is = getClass().getResourceAsStream("/images/app_img/settings.png");
					if (is!=null){
						imgWindowIcon = new Image(Display.getDefault(), is);
						is.close();
					}
				}
				catch (IOException e1){
				}
				
				final Shell sh=new Shell(Display.getDefault(),SWT.DIALOG_TRIM);
				if(imgShellIcon!=null)
					sh.setImage(imgShellIcon);
				sh.setText("NMP v1.x data migration");
					
				sh.setLayout(new GridLayout(1, true));
				Composite c=new Composite(sh,SWT.NONE);
				c.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
				c.setLayout(new GridLayout(2,false));
				// Null for a client or when the old settings could not be read; the "(location:
				// ...)" line is then left out of the text.
				String v1DataPath=getV1DataPath();
				
				Label l=new Label(c,SWT.NONE);
				l.setText(new StringBuilder("The former version of NMP ").append(al.nmpServerMode?"Server":"").append(" was detected (v1.x).")
						.append("\n\nIf you want to take over the data from the previous version it is recommended to migrate the data.")
						.append("\n\nIf migration is omitted, user has to configure BrivaNo from scratch.")
						.append("\n\nNote: Migration will not delete the data from previous version.")
						.append("\nIf necessary you need to delete the data folder manually.")
						.append(v1DataPath==null?"":"\n(location: "+v1DataPath+")")
						.append("\n\nDo you want to migrate data and use it with new NMP ").append(al.nmpServerMode?"Server v2":"v2").append("?")
						.toString());

				CLabel icon=new CLabel(c,SWT.NONE);
				icon.setLayoutData(new GridData(GridData.END,SWT.BEGINNING,false,true));								
				if(imgWindowIcon!=null){
					icon.setImage(imgWindowIcon);
				}
				
				l=new Label(c,SWT.NONE);
				l.setText("\n\nPath for NMP "+(al.nmpServerMode?"Server v2":"v2")+" data:");
				l.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false,2,1));
				
				// Read-only, so the shown path changes only through the dialog, which keeps it in
				// step with customDataFolder_brivano.
				final Text txtPath=new Text(c,SWT.BORDER|SWT.READ_ONLY);
				txtPath.setText(defaultDataFolder_brivano);
				txtPath.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
																	
				Button btSelectPath=new Button(c,SWT.PUSH);
				btSelectPath.setText("Select directory");
				btSelectPath.setLayoutData(new GridData(GridData.END,GridData.CENTER,false,false));
				btSelectPath.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						DirectoryDialog dialog=new DirectoryDialog(sh,SWT.NONE);
						dialog.setText("Select root directory");
						dialog.setMessage(new StringBuilder("Select the NMP ").append(al.nmpServerMode?"Server v2":"v2").append(" data root directory").toString());
						dialog.setFilterPath(defaultDataFolder_brivano);
						String folder=dialog.open();
						if(folder!=null){									
							txtPath.setText(folder);
							// The separator is appended because the migration joins names straight
							// onto this string, e.g. choosing /data/v2 gives /data/v2/ and a logs
							// archive of /data/v2/LogArchive.
							customDataFolder_brivano=folder+System.getProperty("file.separator");
						}
					}
				});
				
				l=new Label(sh,SWT.SEPARATOR|SWT.HORIZONTAL);
				l.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
				
				c=new Composite(sh,SWT.NONE);
				c.setLayoutData(new GridData(GridData.END,SWT.BEGINNING,false,false));
				c.setLayout(new GridLayout(2,false));
				
				Button btMigrate=new Button(c,SWT.PUSH);
				btMigrate.setText("Migrate data");
				btMigrate.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						// The copy runs on the display thread, so the window does not respond
						// until it ends; the result box is shown and the window closed whether or
						// not it succeeded.
						boolean status=migrateData();
						MsgBox.displayBox(sh, SWT.OK|(status?SWT.ICON_INFORMATION:SWT.ICON_ERROR), sh.getText(),(status?"Data migrated successfully!":"Data could not be migrated! Contact SELVEVIO support."));
						sh.close();
					}
				});
				
				Button btCancel=new Button(c,SWT.PUSH);
				btCancel.setText("Cancel");
				btCancel.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						sh.close();
					}
				});
				
				// Freeing the images here covers every way the window ends: either button or the
				// title bar's close.
				sh.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent e){
						if(imgShellIcon!=null && !imgShellIcon.isDisposed()){
							imgShellIcon.dispose();
						}
						if(imgWindowIcon!=null && !imgWindowIcon.isDisposed()){
							imgWindowIcon.dispose();
						}
					}
				});
				
				sh.pack();
				sh.open();

				// This local event loop keeps run(), and so syncExec, from returning until the
				// shell is disposed.
				while (!sh.isDisposed()) {
					if (!sh.getDisplay().readAndDispatch()) {
						sh.getDisplay().sleep();
					}
				}
			}
		});
	}
	
	/**
	 * Do the data migration.
	 * @return true if migration successfull and false if failing
	 */
	public boolean migrateData(){
		// The same three-way mode split as in init(), read again from the application logic
		// singleton.
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
			return migrateNmpServer();
		}
		else if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			return true;	//no migration needed for nmp client
		}
		else{
			return migrateStandalone();
		}
	}
	
	/**
	 * Migrate the NMP Server v1 data to NMP v2 data.
	 * @return true if migration successfull and false if failing
	 */
	private boolean migrateNmpServer(){
		try{
			File v1DefaultDataFolder=new File(defaultDataFolder_nmpv1);
			File v2DefaultDataFolder=new File(defaultDataFolder_brivano);
			File v2CustomDataFolder=new File(customDataFolder_brivano);
			
			// Without the old settings file nothing is copied and the migration reports failure.
			File v1Settings=new File(v1DefaultDataFolder,"Settings.properties");
			if(!v1Settings.exists()){
				return false;
			}

			// The old settings file goes into the version 2 default folder, never the custom one,
			// and the configuration is reloaded before dataDir, backupPath and logsArchivePath are
			// read from it below.
			FileUtils.copyFileToDirectory(v1Settings, v2DefaultDataFolder);
			ServerSettings.getServerSettingsInstance().reloadConfiguration();

			String v1DataFolderPath=ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir");
			File v1DataFolder=new File(v1DataFolderPath);
			// When the old dataDir no longer exists on disk, the data files are looked for in the
			// old default folder instead.
			if(!v1DataFolder.exists()){
				v1DataFolder=v1DefaultDataFolder;
			}
			
			
			// Each item is copied only when present; the database folder is copied whole, so it
			// ends up as a "database" subfolder of the target.
			File v1Database=new File(v1DataFolder,"database");
			if(v1Database.exists()){
				FileUtils.copyDirectoryToDirectory(v1Database, v2CustomDataFolder);
			}
			
			File v1DeviceList=new File(v1DataFolder,"devicesList.nmpdl");
			if(v1DeviceList.exists()){
				FileUtils.copyFileToDirectory(v1DeviceList, v2CustomDataFolder);
			}
			
			File v1Scheduler=new File(v1DataFolder,"scheduler.nmp");
			if(v1Scheduler.exists()){
				FileUtils.copyFileToDirectory(v1Scheduler, v2CustomDataFolder);
			}			
			
			// From here dataDir in the in-memory configuration names the chosen target instead of
			// the old folder.
			ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("dataDir", customDataFolder_brivano);
			
			/*
			 * Set the new dbBackupLocation path (see "backupPath" in Settings.properties)
			 */
			Path backupLocation=Paths.get(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("backupPath"));
			Path backupLocationDefault=Paths.get(System.getProperty("user.home")+System.getProperty("file.separator")+"NMP Server");

			// Only a backup path still equal to the old default is moved; a path the user had set
			// elsewhere is kept. For example, "<home>/NMP Server" becomes the target folder.
			if(backupLocation.equals(backupLocationDefault)){			
				ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("backupPath",customDataFolder_brivano);
			}

			/*
			 * Set the new logs archive location (see "logsArchivePath" in Settings.properties)
			 */
			Path logsArchiveLocation=Paths.get(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("logsArchivePath"));
			// The old default archive is the LogArchive folder under the old server folder; it is
			// replaced by LogArchive under the target.
			Path logsArchiveLocationDefault=Paths.get(System.getProperty("user.home")+System.getProperty("file.separator")+"NMP Server"+System.getProperty("file.separator")+"LogArchive");
			
			if(logsArchiveLocation.equals(logsArchiveLocationDefault)){
				ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("logsArchivePath",customDataFolder_brivano+"LogArchive");				
			}
			return true;
		}
		catch(IOException e){
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Migrate the NMP Standalone v1 data to NMP v2 data.
	 * @return true if migration successfull and false if failing
	 */
	private boolean migrateStandalone(){
		try{
			File v1DefaultDataFolder=new File(defaultDataFolder_nmpv1);
			File v2DefaultDataFolder=new File(defaultDataFolder_brivano);
			File v2CustomDataFolder=new File(customDataFolder_brivano);
			
			File v1Settings=new File(v1DefaultDataFolder,"config.nmpcfg");
			if(!v1Settings.exists()){
				return false;
			}
			
			// The old config file goes into the version 2 default folder and the configuration is
			// loaded again before getAppDataPath() is read, so the old data folder comes from that
			// config.
			FileUtils.copyFileToDirectory(v1Settings, v2DefaultDataFolder);			
			al.loadApplicationConfigData();			
			
			// The data folder is the app path plus "NMP", the same rule getV1StandaloneDataPath()
			// uses on the raw config.
			String v1DataFolderPath=al.getAppDataPath()+System.getProperty("file.separator")+"NMP";			
			File v1DataFolder=new File(v1DataFolderPath);
			if(!v1DataFolder.exists()){
				v1DataFolder=v1DefaultDataFolder;
			}

			File v1DeviceList=new File(v1DataFolder,"devicesList.nmpdl");
			if(v1DeviceList.exists()){
				FileUtils.copyFileToDirectory(v1DeviceList, v2CustomDataFolder);
			}
			
			// The standalone install has this msfm.dat file where the server has its database
			// folder; the device list and scheduler are copied in both.
			File v1MsfmData=new File(v1DataFolder,"msfm.dat");
			if(v1MsfmData.exists()){
				FileUtils.copyFileToDirectory(v1MsfmData, v2CustomDataFolder);
			}
			
			File v1Scheduler=new File(v1DataFolder,"scheduler.nmp");
			if(v1Scheduler.exists()){
				FileUtils.copyFileToDirectory(v1Scheduler, v2CustomDataFolder);
			}									
			
			// After copying, the application path is set up again and both the data path and the
			// config's app_path are pointed at the target.
			al.initApplicationPath();
			al.setAppDataPath(customDataFolder_brivano);
			al.getApplicationConfigData().put("app_path",customDataFolder_brivano);
			return true;
		}
		catch(IOException e){
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
	
	/**
	 * Get the old NMP version data path (for detected old nmp server / nmp standalone data)
	 * @return the data path or null if the version was a nmp client and no data needed to be migrated
	 */
	private String getV1DataPath(){
		// Same mode split as migrateData(); a client has no old data path to show.
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
			return getV1ServerDataPath();
		}
		else if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			return null;	//no migration needed for nmp client
		}
		else{
			return getV1StandaloneDataPath();
		}
	}
	
	/**
	 * Get the old NMP Server version's data path.
	 * @return the nmp server data path
	 */
	private String getV1ServerDataPath(){
		String data_folder_path=null;
		
        // Reads dataDir from the old Settings.properties; the result stays null when the file is
        // missing, unreadable or has no dataDir.
        File f = new File(checkFile_nmpv1);
        if (f.exists()) {        	
        	Properties prop=new Properties();
        	InputStream input = null;
        	try {
        		input = new FileInputStream(f);
        		prop.load(input);
        		if (input != null) {
        			input.close();
        		}
        		data_folder_path= prop.getProperty("dataDir");
        	}
        	catch (IOException e) {
        		NmpLogManager.getLogManager().debugLog(e);
        	} 
        }
        
        return data_folder_path;		
	}
	
	/**
	 * Get the old NMP Standalone version's data path.
	 * @return the nmp standalone data path
	 */
	private String getV1StandaloneDataPath(){
		String data_folder_path=null;
		
        // The old config file holds a Java-serialized HashMap; its app_path plus "NMP" is the data
        // folder. Any other object or a read or deserialization error leaves the result null.
        File f = new File(checkFile_nmpv1);
        if (f.exists()) {        	
            try {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);

                Object o = ois.readObject();
                if (o instanceof HashMap) {
                    HashMap<String, String> tmpConfig = (HashMap<String, String>) o;
                    data_folder_path=tmpConfig.get("app_path")+System.getProperty("file.separator")+"NMP";
                }
                
                if(ois!=null){
                	ois.close();
                }
                if(fis!=null){
                	fis.close();
                }
            }
            catch (Exception e) {
               	NmpLogManager.getLogManager().debugLog(e);
            }
        }
        
        return data_folder_path;
	}
}
