/*
 * Backs up per-module device settings into an in-memory map, saves that map to a file with Java
 * serialization, and lets the user write a saved entry back to a module from a modal SWT dialog.
 * Backup calls go from the device through its nodes, units and slots to updateConfigurationMap,
 * which requests any missing frames through the LMMP processor and polls the device until they
 * arrive. After each backup the whole map is written to disk. The dialog lists the map's entries
 * and, in client mode, can replace the map with one read from the database. The map and the
 * dialog's table are shared state: fillConfigurationsTable writes into the table that
 * openConfigurationSelector creates.
 */
package com.selvevio.device.teraMileChassis;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.gui.NmpClientDeviceConfigurationsViewer;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LmmpConfigurationManager {
	private ApplicationLogic al;
	private DeviceObject device = null;
	private String configurationFolderPath = "";
	private String configurationFileName = null;
	private LmmpProcessor lmmpProcessor = null;
	
	/**
	 * Keys are "node:unit:slot", with ":moduleType" appended when frame 26 was available. Each
	 * value maps a frame type (16 or 18) to the stored message. The map is null until a load or
	 * backup, and any backup call adds the marker key with a null value.
	 */
	private HashMap <String, HashMap<Integer,LmmpMsg>> configurationMap = null;
	
	/**
	 * Loads the file at once. If the file is missing or unreadable, the map stays null.
	 */
	public LmmpConfigurationManager(DeviceObject device, String configurationFolderPath, String configurationFileName){
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.device = device;
		this.configurationFolderPath = configurationFolderPath;
		this.configurationFileName = configurationFileName;
		this.lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
		loadConfiguration_FromFile();
	}
	
	/**
	 * Sets no folder or file name and loads nothing, so the map is null until a backup fills it.
	 */
	public LmmpConfigurationManager(DeviceObject device){
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.device  = device;
		this.lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
	}
	
	/**
	 * This field is reassigned on each dialog open. fillConfigurationsTable always writes into the
	 * table most recently created.
	 */
	private Table cfgTab = null;
	public void openConfigurationSelector(Shell parenShell, final int destinationNodeId, final int destinationUnitId, final int destinationSlotNo){
		// A final one-element array lets the inner listener classes read the key that is completed
		// a few lines below.
		final String[] destinationKey = new String[1];
		destinationKey[0] = destinationNodeId+":"+destinationUnitId+":"+destinationSlotNo;
		String moduleType = null;
		// For example, node 1, unit 2, slot 3 with frame 26 present gives "1:2:3:" plus the
		// resolved module name. Without frame 26 the key stays "1:2:3" and the label shows null as
		// the type.
		LmmpMsg ledsMsg = (device.isLmmpFrameAvailable(destinationNodeId, destinationUnitId, destinationSlotNo, 26))? device.getTeraMileDeviceData(destinationNodeId, destinationUnitId, destinationSlotNo, 26):null;
		if(ledsMsg != null){
			moduleType = Lmmp.resolveModuleName(ledsMsg.getBit8At(1), true);
			destinationKey[0] = destinationNodeId+":"+destinationUnitId+":"+destinationSlotNo+":"+moduleType;
		}

		final Shell sh = new Shell(parenShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(al.bundle.getString("selectConfiguration"));
		sh.setImage(parenShell.getImage());
		sh.setLayout(new GridLayout(2, true));
		if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
			final Button bt = new Button(sh, SWT.PUSH);
			bt.setText(al.bundle.getString("selectConfigurationForModule") + " ["+destinationNodeId+":"+destinationUnitId+":"+destinationSlotNo+":"+moduleType+"] from database");
			bt.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					NmpClientDeviceConfigurationsViewer cfgView = new NmpClientDeviceConfigurationsViewer(true);
					final NmpClientDeviceConfigurationsViewer.SelectedConfigurationBackup masterConfigurationFile = cfgView.openToolWindow(sh, null);
					if(masterConfigurationFile != null){
						// The BusyIndicator runs this Runnable, which starts a worker thread. The
						// worker immediately hands the load back to the UI thread with syncExec.
						// The loop below pumps events until done is set, and done is set only
						// after syncExec returns.
						Runnable dbThreaad = new Runnable() {
							boolean done = false;
							public void run() {
								Thread thread = new Thread(new Runnable() {
									public void run() {
										sh.getDisplay().syncExec(new Runnable() {
											public void run() {
												bt.setEnabled(false);
												// A successful load replaces configurationMap, so
												// the table is cleared and rebuilt from the new map.
												// On failure the old map is kept.
												boolean test = loadConfiguration_FromDb(masterConfigurationFile);
												if(test) {
													cfgTab.removeAll();
													fillConfigurationsTable(destinationKey[0]);
												} else {
													MsgBox.displayBox(sh, SWT.ICON_ERROR, "Select Configuration", "Configuration not loaded. Selected configuration is not valid for MSP 1000 modules.");
												}
												bt.setEnabled(true);
											}});
									done = true;}
									});
								thread.setName("DB MSP 1000 CFG LOAD  thread");
								thread.start();
								// keep the UI responsive until the loader thread has finished
								while (!done) {
									if (!sh.getDisplay().readAndDispatch()) sh.getDisplay().sleep();}
							}};
						BusyIndicator.showWhile(sh.getDisplay(), dbThreaad);
					}
				}});
		}else{
			Label l = new Label(sh, SWT.NONE);
			l.setText(al.bundle.getString("selectConfigurationForModule") + " ["+destinationNodeId+":"+destinationUnitId+":"+destinationSlotNo+":"+moduleType+"]");
			l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		}
			
		// The table spans both grid columns. The hints give it a starting size of 300 by 200
		// before pack.
		final GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		gd.widthHint = 300;
		gd.heightHint = 200;
		
		cfgTab = new Table(sh, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		cfgTab.setLayoutData(gd);
		cfgTab.setLinesVisible(true);
		cfgTab.setHeaderVisible(true);
		
		TableColumn tableColumn = new TableColumn(cfgTab, SWT.CENTER);
		tableColumn.setText(al.bundle.getString("node") + " ID");
		tableColumn.pack();
		
		tableColumn = new TableColumn(cfgTab, SWT.CENTER);
		tableColumn.setText(al.bundle.getString("unit") + " ID");
		tableColumn.pack();
		
		tableColumn = new TableColumn(cfgTab, SWT.CENTER);
		tableColumn.setText(al.bundle.getString("slot") + " ID");
		tableColumn.pack();
		
		tableColumn = new TableColumn(cfgTab, SWT.CENTER);
		tableColumn.setText(al.bundle.getString("info.txt1199"));
		tableColumn.pack();
		
		// An empty or null map leaves the table with headers only.
		fillConfigurationsTable(destinationKey[0]);
		
		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		// The table's selection listener enables this button only while exactly one row is
		// selected.
		final Button btLoad = new Button(sh, SWT.PUSH);
		btLoad.setText(al.bundle.getString("writeConfigurationToModule"));
		btLoad.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		btLoad.setEnabled(false);
		btLoad.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(cfgTab.getSelectionCount() == 1){
					String key = (String)cfgTab.getSelection()[0].getData("key");
					String[] key_split = key.split(":");
					String[] destination_key_split = destinationKey[0].split(":");
					
					// Writing is refused only when both keys carry a module type and the types
					// differ. If either key has only three parts, the write goes ahead.
					if((key_split.length == 4) && (destination_key_split.length == 4) && (!key_split[3].equals(destination_key_split[3]))){
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, "Configuration", "Selected configuration comes from different module type and cannot be applied.");
					} else {
						// Frame 16 is sent first, then frame 18, and each is skipped if absent or
						// null. Messages are addressed to the destination slot, not the slot the
						// entry came from, so a saved entry can be written to another slot of the
						// same type.
						HashMap<Integer,LmmpMsg> module_configurations = configurationMap.get(key);
						if(module_configurations.containsKey(16)){
							LmmpMsg savedMsg = module_configurations.get(16);
							if(savedMsg != null){
								// Copies the saved payload, replaces its first byte and sends a
								// length one less than the stored one. For example, a saved length
								// of 10 is sent as 9.
								LmmpMsg msg = new LmmpMsg(destinationNodeId, destinationUnitId, destinationSlotNo, true);
								msg.setMessageType(16, 0, false);
								msg.setMsg(savedMsg.getMsg(), savedMsg.getMsg().length);
								msg.setBit8At(0, 195);
								msg.setMsgLength(savedMsg.getMsgLength() - 1);
								lmmpProcessor.sendLmmpMessage(msg);
							}
						}
						
						if(module_configurations.containsKey(18)){
							LmmpMsg savedMsg = module_configurations.get(18);
							if(savedMsg != null){
								LmmpMsg msg = new LmmpMsg(destinationNodeId, destinationUnitId, destinationSlotNo, true);
								msg.setMessageType(18, 0, false);
								msg.setMsg(savedMsg.getMsg(), savedMsg.getMsg().length);
								msg.setBit8At(0, 33);
								msg.setMsgLength(savedMsg.getMsgLength() - 1);
								lmmpProcessor.sendLmmpMessage(msg);
							}
						}
					}
				}
			}});
		
		Button btClose = new Button(sh, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		btClose.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}});
		
		cfgTab.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(cfgTab.getSelectionCount() == 1) btLoad.setEnabled(true);
				else btLoad.setEnabled(false);
			}});

		sh.pack();
		
		sh.open();
	}
	
	/**
	 * Each key is split on ":" and its parts become the row's cell texts. A three-part key leaves
	 * the type column empty. An exact key match colours the whole row, and a matching module type
	 * colours only the type column. The marker key is never shown.
	 */
	private void fillConfigurationsTable(String destinationKey){
		if(configurationMap != null){
			String[] destination_key_split = destinationKey.split(":");
			// toArray takes a snapshot of the keys. HashMap order is unspecified, so rows are not
			// sorted.
			for(Object o:configurationMap.keySet().toArray()){
				String key = (String)o;
				if(!key.equals("CONFIG_TYPE_MSP1000")){
					String[] key_split = key.split(":");
					TableItem ti = new TableItem(cfgTab, SWT.CENTER);
					ti.setText(key_split);
					ti.setData("key", key);
					if(key.equals(destinationKey)) ti.setBackground(GuiApplicationMain.cPastelLightGreen);
					if((destination_key_split.length == key_split.length) && (key_split.length == 4) && (destination_key_split[3].equals(key_split[3])))ti.setBackground(3, GuiApplicationMain.cPastelLightGreen);
				}
			}
		}
	}
	
	/**
	 * With separateThread the method returns true at once, and the thread's results are discarded.
	 * Otherwise it returns true only if every slot was backed up and the file was written. The
	 * file is not written if the backup fails.
	 */
	public boolean backupConfiguration(boolean separateThread){
		boolean backupTest = true;
		if(separateThread){
			new Thread( new Runnable(){
				public void run() {
					backupDevice();
					saveConfiguration_ToFile();
				}}).start();
		}else{
			backupTest = backupDevice();
			if(backupTest) backupTest = saveConfiguration_ToFile();
		}
		
		return backupTest;
	}

	/**
	 * This overload and the unit and slot overloads ignore the backup and save results. They
	 * always try to write the file.
	 */
	public void backupConfiguration(final int nodeId, boolean separateThread){
		if(separateThread){
			new Thread( new Runnable(){
				public void run() {
					backupNode(nodeId);
					saveConfiguration_ToFile();
				}}).start();
		}else{
			backupNode(nodeId);
			saveConfiguration_ToFile();
		}
	}
	
	public void backupConfiguration(final int nodeId, final int unitId, boolean separateThread){
		if(separateThread){
			new Thread( new Runnable(){
				public void run() {
					backupUnit(nodeId, unitId);
					saveConfiguration_ToFile();
				}}).start();
		}else{
			backupUnit(nodeId, unitId);
			saveConfiguration_ToFile();
		}
	}
	
	public void backupConfiguration(final int nodeId, final int unitId, final int slotNo, boolean separateThread){
		if(separateThread){
			new Thread( new Runnable(){
				public void run() {
					updateConfigurationMap(nodeId, unitId, slotNo);
					saveConfiguration_ToFile();
				}}).start();
		}else{
			updateConfigurationMap(nodeId, unitId, slotNo);
			saveConfiguration_ToFile();
		}
	}
		
	/**
	 * The labelled break stops the whole walk at the first slot that fails, and slots already
	 * visited stay in the map. Ids of -1 are skipped. A device with no nodes returns true and adds
	 * nothing, not even the marker key.
	 */
	private boolean backupDevice(){
		boolean backupTest = true;
		Iterator<Integer> nodeIds = device.getLmmpDeviceNodeIds();
		nodeLoop:
		while(nodeIds.hasNext()){
			int nodeId = nodeIds.next();
			if(nodeId != -1){
				Iterator<Integer> unitIds = device.getLmmpDeviceUnitIds(nodeId);
				while(unitIds.hasNext()){
					final int unitId = unitIds.next();
					if(unitId != -1){
						HashMap<Integer,String> slots = device.getLmmpDeviceModulesList(nodeId, unitId);
						// Iterates over a snapshot of the slot numbers, not the live key set.
						for(Object o: slots.keySet().toArray()){
							int slotNo = (Integer)o;
							backupTest =  updateConfigurationMap(nodeId, unitId, slotNo);
							if(!backupTest) break nodeLoop; 
						}
					}
				}
			}
		}
		return backupTest;
	}
	
	private void backupNode(final int nodeId){
		Iterator<Integer> unitIds = device.getLmmpDeviceUnitIds(nodeId);
		while(unitIds.hasNext()){
			final int unitId = unitIds.next();
			if(unitId != -1){
				HashMap<Integer,String> slots = device.getLmmpDeviceModulesList(nodeId, unitId);
				for(Object o: slots.keySet().toArray()){
					int slotNo = (Integer)o;
					updateConfigurationMap(nodeId, unitId, slotNo);
				}
			}
		}
	}
	
	/**
	 * Backs up every slot of one unit and ignores failures. A unit with no modules changes
	 * nothing.
	 */
	private void backupUnit(final int nodeId, final int unitId){
		HashMap<Integer,String> slots = device.getLmmpDeviceModulesList(nodeId, unitId);
		for(Object o: slots.keySet().toArray()){
			int slotNo = (Integer)o;
			updateConfigurationMap(nodeId, unitId, slotNo);
		}
	}
	
	/**
	 * Returns false only when a backed-up type cannot get both frames. Types in the skip list
	 * return true without touching their entry. If frame 26 is missing, moduleTypeNo stays -1,
	 * which is not in the list, so the slot is still backed up under a three-part key.
	 */
	private boolean updateConfigurationMap(int nodeId, int unitId, int slotNo){
		boolean backupTest = true;
		String configurationKey = nodeId+":"+unitId+":"+slotNo;
		String moduleType = null;
		int moduleTypeNo = -1;
		LmmpMsg ledsMsg = (device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 26))? device.getTeraMileDeviceData(nodeId, unitId, slotNo, 26):null;
		if(ledsMsg != null){
			moduleTypeNo = ledsMsg.getBit8At(1);
			moduleType = Lmmp.resolveModuleName(moduleTypeNo, true);
			configurationKey = nodeId+":"+unitId+":"+slotNo+":"+moduleType;
		}
		
		// these module types are not backed up
		if((moduleTypeNo != 2)&&
		   (moduleTypeNo != 115)&&
		   (moduleTypeNo != 116)&&
		   (moduleTypeNo != 3)&&
		   (moduleTypeNo != 100)&&
		   (moduleTypeNo != 117)&&
		   (moduleTypeNo != 98)&&
		   (moduleTypeNo != 1)&&
		   (moduleTypeNo != 112)){
			boolean testCfg = false;
			// A frame already held by the device is not requested again. Otherwise up to 5
			// requests are sent, 500 ms apart, so waiting for one frame takes about 2.5 seconds at
			// most.
			if(!device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 16)){
				for(int i=0;i<5;i++){
					LmmpMsg msg = new LmmpMsg(nodeId, unitId, slotNo, true);
					msg.setMessageType(16, 0, true);
					msg.setBit8At(0, 194);
					msg.setDataFieldLength(1);
					lmmpProcessor.sendLmmpMessage(msg);
					// An interrupt is swallowed and the retry loop continues.
					try{Thread.sleep(500);}catch(InterruptedException e){}
					if(device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 16)){
						testCfg = true;
						break;
					}
				}
			}else testCfg = true;
			
			boolean testNms = false;
			if(!device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 18)){
				for(int i=0;i<5;i++){
					LmmpMsg msg = new LmmpMsg(nodeId, unitId, slotNo, true);
					msg.setMessageType(18, 0, false);
					msg.setBit8At(0, 32);
					msg.setDataFieldLength(2);
					lmmpProcessor.sendLmmpMessage(msg);
					try{Thread.sleep(500);}catch(InterruptedException e){}
					if(device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 18)){
						testNms = true;
						break;
					}
				}
			}else testNms = true;
			// An entry is stored only when both frames are present. A failure leaves any earlier
			// entry under the same key untouched.
			if(testCfg && testNms){
				HashMap<Integer, LmmpMsg> messages = new HashMap<Integer, LmmpMsg>();
				messages.put(18, device.getTeraMileDeviceData(nodeId, unitId, slotNo, 18));
				messages.put(16, device.getTeraMileDeviceData(nodeId, unitId, slotNo, 16));
				if(configurationMap == null) configurationMap = new HashMap<String, HashMap<Integer,LmmpMsg>>();
				configurationMap.put(configurationKey, messages);
			}else{
				backupTest = false;
			}
		}
		// The marker is added on every call, including calls for skipped module types, so any map
		// built here passes the database load check.
		if(configurationMap == null) configurationMap = new HashMap<String, HashMap<Integer,LmmpMsg>>();
		// marker entry identifying an MSP 1000 configuration
		configurationMap.put("CONFIG_TYPE_MSP1000", null);
		return backupTest;
	}
	
	
	
	/**
	 * Returns the live field, so callers see later backups and loads. It may be null.
	 */
	public HashMap<String, HashMap<Integer,LmmpMsg>> getConfigurationMap(){
		return this.configurationMap;
	}
	
	/**
	 * Reads a single object and keeps it only if it is a HashMap. Exceptions are logged to the
	 * debug log, and the map keeps its previous value.
	 */
	@SuppressWarnings("unchecked")
	private void loadConfiguration_FromFile(){
		try{
			File f = new File(configurationFolderPath+"/"+configurationFileName);
			if(f.exists()){
				FileInputStream fis = new FileInputStream(f); 
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object o = ois.readObject();
				if(o instanceof HashMap<?,?>)configurationMap = (HashMap<String, HashMap<Integer,LmmpMsg>>)o;
				fis.close();
				ois.close();
			}
		}catch(Exception e){NmpLogManager.getLogManager().debugLog(e);}
	}
	
	/**
	 * Serializes the whole map, even when it is null, replacing the file's contents. Any exception
	 * returns false and is not logged.
	 */
	private boolean saveConfiguration_ToFile(){
		try{
			FileOutputStream fos = new FileOutputStream(configurationFolderPath+"/"+configurationFileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(configurationMap);
			fos.close();
			oos.close();
			return true;
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * Accepts a stored object only if it is a HashMap that holds the marker key. Any other
	 * content, an empty result or an exception returns false and leaves the map unchanged.
	 */
	@SuppressWarnings("unchecked")
	private boolean loadConfiguration_FromDb(NmpClientDeviceConfigurationsViewer.SelectedConfigurationBackup selectedConfigurationId){
		boolean loadTest = false;
		try{
			DbConnector conector = DbConnector.getDbConnectorInstance();
			if(conector != null){
				Connection dbConnection = conector.getRemoteDbConnection();
				if(dbConnection != null){
					Statement dbStatement = dbConnection.createStatement();
					ResultSet rs = dbStatement.executeQuery("SELECT CONFIG FROM device_config WHERE ID = " + selectedConfigurationId.id);
					if(rs.next()){
						byte[] buf = rs.getBytes(1);
						ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
						Object deviceConfig = in.readObject();
						in.close();
						if((deviceConfig != null) && (deviceConfig instanceof HashMap) && ((HashMap<?,?>)deviceConfig).containsKey("CONFIG_TYPE_MSP1000")){
							configurationMap = (HashMap<String, HashMap<Integer,LmmpMsg>>) deviceConfig;
							loadTest = true;
						}
					}
					rs.close();
					dbStatement.close();
					dbConnection.close();
				}
			}
		}catch (Exception e){
		}
		return loadTest;
	}
}
