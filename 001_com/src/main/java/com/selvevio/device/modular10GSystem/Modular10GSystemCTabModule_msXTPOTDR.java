/*
 * Builds the tab content for an OTDR module in one slot of a modular 10G system: a vertical expand
 * bar with alarm, monitoring, maintenance and configuration sections filled from the device's
 * cached SNMP map. Read-only sections look up cache entries keyed as "slot<N>_" plus an OID under
 * the enterprise number entOid, and the OID's last index (0 or 1) chooses the S1-OTDR1 or S2-OTDR2
 * unit. Writable sections build a map of OID to prefixed value on the UI thread. A new thread then
 * selects the board with set10GSystemSelectedBoardNo, sends the SNMP sets, and posts events back
 * through the display's syncExec. Every write control is enabled from client edit rights in client
 * mode, or from admin login status otherwise.
 */
package com.selvevio.device.modular10GSystem;

import com.selvevio.eventManager.EventsConfig;
import static com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions.entOid;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * msXTP OTDR module tab class
 * 
 */
public class Modular10GSystemCTabModule_msXTPOTDR{
	/** application logic instance **/
	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * create details for module
	 * 
	 * @param moduleTabFolder main Tree
	 * @param tiModule module top item
	 * @param device mdi device
	 * @param slotNo used slot
	 */
	public void createModuleDetails(CTabFolder moduleTabFolder, CTabItem tiModule, final DeviceObject device, final int slotNo) {
		// The four sections become ExpandItems in call order, so alarms come first and
		// configuration last; reordering the calls below reorders the panels. V_SCROLL lets the
		// bar scroll when the expanded items are taller than the tab.
		final ExpandBar expandBar	= new ExpandBar(moduleTabFolder, SWT.V_SCROLL);
		expandBar.setSpacing(2);
		expandBar.setBackground(expandBar.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		/** create module alarms **/
		createAlarms(expandBar, device, slotNo);
		/** create module monitoring **/
		createMonitoring(expandBar, device, slotNo);
		/** create module maintenance **/
		createMaintenance(tiModule, expandBar, device, slotNo);
		/** create module configuration **/
		createConfiguration(tiModule, expandBar, device, slotNo);

		// The bar was created with the tab folder as parent, which SWT requires for a control
		// shown by a CTabItem; it is attached only after all four items exist.
		tiModule.setControl(expandBar);
	}

	/**
	 * Create module alarms expand item
	 * 
	 * @param expandBar main expand bar
	 * @param device mdi device
	 * @param slotNo used slot
	 */
	private void createAlarms(ExpandBar expandBar, final DeviceObject device, final int slotNo){		
		/** set expand item control **/
		final Composite composite = new Composite(expandBar, SWT.BORDER);
		// Every section builder starts with this same outer layout: 5-pixel margins and 10 pixels
		// between the stacked groups.
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// Groups fill the available width so the label and indicator columns of the S1, S2 and
		// general groups line up.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		Group grp = new Group(composite, SWT.NONE);
		grp.setText("S1-OTDR1");
		grp.setLayoutData(gd);
		GridLayout localGl = new GridLayout();
		localGl.makeColumnsEqualWidth = false;
		// Four columns hold two label/indicator pairs per row, so the seven alarms take four rows
		// and the last row is half full.
		localGl.numColumns = 4;
		localGl.horizontalSpacing = 20;
		localGl.verticalSpacing = 10;
		localGl.marginHeight = 5;
		localGl.marginWidth = 5;
		grp.setLayout(localGl);
		String[] labels = {"OTDR Module Absent", "OTDR Module Out Of Service", "OTDR Processing", "OTDR Temp High Alarm", "OTDR Temp Low Alarm", "OTDR Temp High Warning", "OTDR Temp Low Warning"};
		// Keys follow the cache format "slot<N>_<OID>"; for slot 3 the first key is
		// "slot3_.1.3.6.1.4.1.<entOid>.95.2.3.3.24.1.2.0". Index i of labels and keys must stay
		// paired, and the trailing .0 selects the first OTDR unit.
		String[] keys 	= {"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.24.1.2.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.24.1.7.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.10.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.4.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.5.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.56.1.4.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.56.1.5.0"};
		for(int i=0;i<labels.length;i++){
			GridData localGd = new GridData(); 
			Label l = new Label(grp, SWT.NONE);
			l.setText(labels[i]);
			l.setLayoutData(localGd);
			// The indicator is a fixed 17-pixel cell, and its colour rather than its text carries
			// the state.
			localGd = new GridData(); 
			localGd.widthHint = 17;
			l = new Label(grp, SWT.NONE);
			// Cached "1" paints green and "2" paints red. Any other cached value leaves the
			// default background and no text. A missing map or key shows the info.txt67 text
			// instead of a colour. The cache is read only while the panel is built, so nothing
			// here refreshes later.
			if(device.getDeviceHashMapDataSNMP() !=null && device.getDeviceHashMapDataSNMP().get(keys[i]) != null){
				if(device.getDeviceHashMapDataSNMP().get(keys[i]).equals("1")){
					l.setBackground(GuiApplicationMain.cPastelLightGreen);
				}else if(device.getDeviceHashMapDataSNMP().get(keys[i]).equals("2")){
					l.setBackground(GuiApplicationMain.cPastelLightRed);
				}
			}else{
				l.setText(al.bundle.getString("info.txt67"));
			}
			l.setLayoutData(localGd);
		}
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText("S2-OTDR2");
		grp.setLayoutData(gd);
		GridLayout lineGl = new GridLayout();
		lineGl.makeColumnsEqualWidth = false;
		lineGl.numColumns = 4;
		lineGl.horizontalSpacing = 20;
		lineGl.verticalSpacing = 10;
		lineGl.marginHeight = 5;
		lineGl.marginWidth = 5;
		grp.setLayout(lineGl);
		// Same labels as S1; only the trailing index of every OID changes from .0 to .1, which
		// selects the second unit.
		labels = new String[]{"OTDR Module Absent", "OTDR Module Out Of Service", "OTDR Processing", "OTDR Temp High Alarm", "OTDR Temp Low Alarm", "OTDR Temp High Warning", "OTDR Temp Low Warning"};
		keys = new String[]{"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.24.1.2.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.24.1.7.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.10.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.4.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.40.1.5.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.56.1.4.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.3.3.56.1.5.1"};
		// Same colour rule as the S1 loop, applied to the .1 keys.
		for(int i=0;i<labels.length;i++){
			GridData localGd = new GridData(); 
			Label l = new Label(grp, SWT.NONE);
			l.setText(labels[i]);
			l.setLayoutData(localGd);
			localGd = new GridData(); 
			localGd.widthHint = 17;
			l = new Label(grp, SWT.NONE);
			if(device.getDeviceHashMapDataSNMP() !=null && device.getDeviceHashMapDataSNMP().get(keys[i]) != null){
				if(device.getDeviceHashMapDataSNMP().get(keys[i]).equals("1")){
					l.setBackground(GuiApplicationMain.cPastelLightGreen);
				}else if(device.getDeviceHashMapDataSNMP().get(keys[i]).equals("2")){
					l.setBackground(GuiApplicationMain.cPastelLightRed);
				}
			}else{
				l.setText(al.bundle.getString("info.txt67"));
			}
			l.setLayoutData(localGd);
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt80"));
		grp.setLayoutData(gd);
		GridLayout othGl = new GridLayout();
		othGl.makeColumnsEqualWidth = false;
		othGl.numColumns = 4;
		othGl.horizontalSpacing = 20;
		othGl.verticalSpacing = 10;
		othGl.marginHeight = 5;
		othGl.marginWidth = 5;
		grp.setLayout(lineGl);
		// Two module-wide alarms from the .95.2.1.3.0 branch, shown once rather than per OTDR
		// unit; labels and keys are paired by index.
		String[] labelsOth = {al.bundle.getString("info.txt81"), al.bundle.getString("info.txt82")};
		String[] keysOth = {"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.1.3.0.15.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.2.1.3.0.16.0"};
		for(int i=0;i<labelsOth.length;i++){
			GridData localGd = new GridData(); 
			Label l = new Label(grp, SWT.NONE);
			l.setText(labelsOth[i]);
			l.setLayoutData(localGd);
			localGd = new GridData(); 
			localGd.widthHint = 17;
			l = new Label(grp, SWT.NONE);
			if(device.getDeviceHashMapDataSNMP() !=null && device.getDeviceHashMapDataSNMP().get(keysOth[i]) != null){
				if(device.getDeviceHashMapDataSNMP().get(keysOth[i]).equals("1")){
					l.setBackground(GuiApplicationMain.cPastelLightGreen);
				}else if(device.getDeviceHashMapDataSNMP().get(keysOth[i]).equals("2")){
					l.setBackground(GuiApplicationMain.cPastelLightRed);
				}
			}else{
				l.setText(al.bundle.getString("info.txt67"));
			}
			l.setLayoutData(localGd);
		}

		// The item height is measured after all three groups are filled, because an ExpandItem
		// does not size itself from its control; measuring earlier would cut off rows.
		final ExpandItem alarmsItem = new ExpandItem(expandBar, SWT.NONE);
		alarmsItem.setText(al.bundle.getString("info.txt83"));
		alarmsItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		alarmsItem.setControl(composite);
	}

	/**
	 * Create module monitoring expand item
	 * 
	 * @param expandBar main expand bar
	 * @param device mdi device
	 * @param slotNo used slot
	 */
	private void createMonitoring(ExpandBar expandBar, final DeviceObject device, final int slotNo){		
		/** set expand item control **/
		final Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		Group grp = new Group(composite, SWT.NONE);
		grp.setText("S1-OTDR1 Measurement");
		grp.setLayoutData(gd);
		GridLayout localGl = new GridLayout();
		localGl.makeColumnsEqualWidth = false;
		localGl.numColumns = 4;
		localGl.horizontalSpacing = 20;
		localGl.verticalSpacing = 10;
		localGl.marginHeight = 5;
		localGl.marginWidth = 5;
		grp.setLayout(localGl);
		// Measurements appear as text instead of colours. The empty-key check in the loop lets a
		// row be dropped by setting its key to "" without breaking the label/key pairing.
		String[] labels = {"Fault Distance", "Temperature"};
		String[] keys 	= {"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.3.3.20.1.2.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.3.3.28.1.2.0"};
		for(int i=0;i<labels.length;i++){
			if(!keys[i].equals("")){
				GridData localGd = new GridData(); 
				Label l = new Label(grp, SWT.NONE);
				l.setText(labels[i]);
				l.setLayoutData(localGd);
				localGd = new GridData();
				l = new Label(grp, SWT.NONE);
				// Values are drawn in blue to set them apart from the captions.
				l.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));

				// The raw cached string and its full slot-prefixed key both go to
				// SelvevioMibDataResolver.G10DataResolver, which produces the displayed text. A
				// missing map or key shows info.txt67.
				if(device.getDeviceHashMapDataSNMP() !=null && device.getDeviceHashMapDataSNMP().get(keys[i]) != null){
					l.setText(SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(keys[i]), keys[i]));
				}else{
					l.setText(al.bundle.getString("info.txt67"));
				}
				l.setLayoutData(localGd);
			}
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText("S2-OTDR2 Measurement");
		grp.setLayoutData(gd);
		localGl = new GridLayout();
		localGl.makeColumnsEqualWidth = false;
		localGl.numColumns = 4;
		localGl.horizontalSpacing = 20;
		localGl.verticalSpacing = 10;
		localGl.marginHeight = 5;
		localGl.marginWidth = 5;
		grp.setLayout(localGl);
		labels = new String[]{"Fault Distance", "Temperature"};
		// Same two measurements with the .1 suffix, for the second unit.
		keys = new String[]{"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.3.3.20.1.2.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.3.3.28.1.2.1"};
		for(int i=0;i<labels.length;i++){
			if(!keys[i].equals("")){
				GridData localGd = new GridData(); 
				Label l = new Label(grp, SWT.NONE);
				l.setText(labels[i]);
				l.setLayoutData(localGd);
				localGd = new GridData();
				l = new Label(grp, SWT.NONE);
				l.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));

				if(device.getDeviceHashMapDataSNMP() !=null && device.getDeviceHashMapDataSNMP().get(keys[i]) != null){
					l.setText(SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(keys[i]), keys[i]));
				}else{
					l.setText(al.bundle.getString("info.txt67"));
				}
				l.setLayoutData(localGd);
			}
		}

		final ExpandItem mesItem = new ExpandItem(expandBar, SWT.NONE);
		mesItem.setText(al.bundle.getString("info.txt88"));
		// Height is taken after both groups are filled, for the same reason as in the alarms
		// section.
		mesItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		mesItem.setControl(composite);
	}

	/**
	 * Create module maintenance expand item
	 * 
	 * @param tiModule module top item
	 * @param expandBar main expand bar
	 * @param device mdi device
	 * @param slotNo used slot
	 */
	private void createMaintenance(final CTabItem tiModule,final ExpandBar expandBar,final DeviceObject device, final int slotNo){
		/** set expand item control **/
		final Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		Group grp = new Group(composite, SWT.NONE);
		grp.setText("S1-OTDR1");
		grp.setLayoutData(gd);
		GridLayout othGl = new GridLayout();
		othGl.makeColumnsEqualWidth = false;
		// Two columns give each row one caption and one Start button.
		othGl.numColumns = 2;
		othGl.horizontalSpacing = 20;
		othGl.verticalSpacing = 10;
		othGl.marginHeight = 5;
		othGl.marginWidth = 5;
		/**process start**/
		gd = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText("Start processing");
		l.setLayoutData(gd);
		gd = new GridData();
		Button bt = new Button(grp, SWT.PUSH);
		bt.setLayoutData(gd);
		bt.setText("Start");
		// This permission rule is evaluated once at build time, so a later change in login or
		// rights does not update the button until the tab is rebuilt.
		bt.setEnabled(	al.nmpClientMode?
				ClientLoginManager.getInstance().getDeviceDataEditRights():
					al.getAdminLoggedStatus());
		bt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The tab text is read at click time and captured as final for the messages,
				// including the one posted later from the worker thread.
				final String tiModuleString = tiModule.getText();
				// A send event is logged before the request starts. The worker reports back only
				// if board selection fails.
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "S1-OTDR1: Start processing - "+tiModuleString+"...", false);
				final HashMap<String, String> data = new HashMap<String,String>();
				// A single-entry request: suffix .0 targets S1-OTDR1, and the value "i2" is passed
				// unchanged. It has no slot prefix because the board is selected separately before
				// the set.
				data.put(".1.3.6.1.4.1."+entOid+".95.6.3.16.1.2.0", "i2");
				// SNMP work runs off the UI thread so the window stays responsive. Board selection
				// must come first, because the set uses a bare OID that applies to whichever board
				// is currently selected.
				Thread thread= new Thread(new Runnable() {
					public void run() {
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						if(test){
							// The set's return value is not inspected here, so a completed set
							// produces no accepted or error event.
							setter.setSELVEVIODeviceData(data, 2);
						}else{
							// The error event is posted on the display thread through syncExec,
							// and is skipped when the display is already disposed.
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+"[S1-OTDR1: Start processing - " + tiModuleString + "]", false);
									}
								});
							} 
						}
					}
				});
				thread.start();
			}
		});
		// The layout is assigned after the children are added; SWT arranges them when the group is
		// sized.
		grp.setLayout(othGl);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText("S2-OTDR2");
		grp.setLayoutData(gd);
		othGl = new GridLayout();
		othGl.makeColumnsEqualWidth = false;
		othGl.numColumns = 2;
		othGl.horizontalSpacing = 20;
		othGl.verticalSpacing = 10;
		othGl.marginHeight = 5;
		othGl.marginWidth = 5;
		/**process start**/
		gd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Start processing");
		l.setLayoutData(gd);
		gd = new GridData();
		bt = new Button(grp, SWT.PUSH);
		bt.setLayoutData(gd);
		bt.setText("Start");
		bt.setEnabled(	al.nmpClientMode?
				ClientLoginManager.getInstance().getDeviceDataEditRights():
					al.getAdminLoggedStatus());
		bt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final String tiModuleString = tiModule.getText();
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "S2-OTDR2: Start processing - "+tiModuleString+"...", false);
				final HashMap<String, String> data = new HashMap<String,String>();
				// Same command as S1 with the .1 suffix, so it targets the second unit.
				data.put(".1.3.6.1.4.1."+entOid+".95.6.3.16.1.2.1", "i2");
				Thread thread= new Thread(new Runnable() {
					public void run() {
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						if(test){
							setter.setSELVEVIODeviceData(data, 2);
						}else{
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+"[S2-OTDR2: Start processing - " + tiModuleString + "]", false);
									}
								});
							} 
						}
					}
				});
				thread.start();
			}
		});
		grp.setLayout(othGl);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		/** other **/
		grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt92"));
		grp.setLayoutData(gd);
		othGl = new GridLayout();
		othGl.makeColumnsEqualWidth = false;
		// Four columns hold two command/button pairs per row.
		othGl.numColumns = 4;
		othGl.horizontalSpacing = 20;
		othGl.verticalSpacing = 10;
		othGl.marginHeight = 5;
		othGl.marginWidth = 5;
		grp.setLayout(othGl);

		// Five general commands, paired by index with keysOthC. The label text is reused in the
		// event messages.
		final String[] labelsOthC = {al.bundle.getString("info.txt95"),
				al.bundle.getString("info.txt96"),
				al.bundle.getString("info.txt97"),
				al.bundle.getString("info.txt98"),
				al.bundle.getString("info.txt99")};
		final String[] keysOthC = {".1.3.6.1.4.1."+entOid+".95.6.1.5.2.0",
				".1.3.6.1.4.1."+entOid+".95.6.1.5.3.0",
				".1.3.6.1.4.1."+entOid+".95.6.1.72.1.0",
				".1.3.6.1.4.1."+entOid+".95.6.1.72.2.0",
				".1.3.6.1.4.1."+entOid+".95.6.1.72.3.0"};
		// The array size of 5 matches the label and key arrays; adding a command means growing all
		// three together.
		final Button[] btOthC = new Button[5];
		for(int i=0;i<labelsOthC.length;i++){
			// j is a final copy of the loop index, so each anonymous listener captures its own
			// command; the changing loop variable cannot be captured.
			final int j = i;
			GridData othGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(labelsOthC[i]);
			l.setLayoutData(othGd);
			othGd = new GridData();
			btOthC[i] = new Button(grp, SWT.PUSH);
			btOthC[i].setLayoutData(othGd);
			btOthC[i].setText(al.bundle.getString("global.buttonApply"));
			btOthC[i].setEnabled(	al.nmpClientMode?
					ClientLoginManager.getInstance().getDeviceDataEditRights():
						al.getAdminLoggedStatus());
			btOthC[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final String tiModuleString = tiModule.getText();
					EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, labelsOthC[j]+" - "+tiModuleString+"...", false);
					final HashMap<String, String> data = new HashMap<String,String>();
					// Each button sends "i2" to its own OID, using the same select-board-then-set
					// sequence as the Start buttons.
					data.put(keysOthC[j], "i2");
					Thread thread= new Thread(new Runnable() {
						public void run() {
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
							if(test){
								setter.setSELVEVIODeviceData(data, 2);
							}else{
								if(!GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+"[" + labelsOthC[j] + " - " + tiModuleString + "]", false);
										}
									});
								} 
							}
						}
					});
					thread.start();
				}
			});

		}


		/** set item **/
		final ExpandItem controlItem = new ExpandItem (expandBar, SWT.NONE);
		controlItem.setText(al.bundle.getString("info.txt1159"));
		// Height is measured after the three groups are built.
		controlItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		controlItem.setControl(composite);
	}

	/**
	 * Create module configuration expand item
	 * 
	 * @param tiModule module top item
	 * @param expandBar main expand bar
	 * @param device mdi device
	 * @param slotNo used slot
	 */
	private void createConfiguration(final CTabItem tiModule,final ExpandBar expandBar,final DeviceObject device, final int slotNo){
		/** set expand item control **/
		final Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		Group grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt368"));
		grp.setLayoutData(gd);
		GridLayout cGl = new GridLayout();
		cGl.makeColumnsEqualWidth = false;
		cGl.numColumns = 4;
		cGl.horizontalSpacing = 20;
		cGl.verticalSpacing = 10;
		cGl.marginHeight = 5;
		cGl.marginWidth = 5;
		grp.setLayout(cGl);

		// Eight rows, four per unit: indices 0-3 configure S1-OTDR1 and 4-7 configure S2-OTDR2,
		// each in the fixed order label, checkbox, period, mode. Both the build loop and the Apply
		// handler depend on this order.
		final String[] labelsC = new String[]{"S1-OTDR1 label", "S1-OTDR1 "+al.bundle.getString("info.txt403"), 
				"S1-OTDR1 SFP Period [1-24 h]", "S1-OTDR1 SFP Mode",
				"S2-OTDR2 label", "S2-OTDR2 "+al.bundle.getString("info.txt403"), 
				"S2-OTDR2 SFP Period [1-24 h]", "S2-OTDR2 SFP Mode"};
		// Period and mode rows use the same OID (.95.9.1.1.1.4.x), so both are read from and
		// written to one value. The checkbox OID .95.9.1.1.1.3.x differs from the label OID
		// .95.9.2.2.1.3.x.
		final String[] keysC = new String[]{"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.2.2.1.3.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.3.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.4.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.4.0",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.2.2.1.3.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.3.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.4.1",
				"slot"+slotNo+"_.1.3.6.1.4.1."+entOid+".95.9.1.1.1.4.1"};
		// Each array has one control per unit. The index expressions below map i to 0 for S1 and 1
		// for S2; for example, (i-2)/4 gives 0 for i=2 and 1 for i=6.
		final Text[] txtC 	= new Text[2];
		final Button[] btOOS 	= new Button[2];
		final Spinner[] spPeriod 	= new Spinner[2];
		final Combo[] cbMode 	= new Combo[2];

		for(int i=0;i<labelsC.length;i++){
			GridData cGd = new GridData(); 
			cGd.grabExcessHorizontalSpace = false;
			Label l = new Label(grp, SWT.NONE);
			l.pack();
			l.setText(labelsC[i]);
			l.setLayoutData(cGd);
			cGd = new GridData();
			cGd.grabExcessHorizontalSpace = false;
			cGd.horizontalAlignment = SWT.BEGINNING;
			if(i==0 || i==4){
				cGd.widthHint = 150;
				txtC[i/4] = new Text(grp, SWT.BORDER);
				// The label is limited to 16 characters. A cached value is shown as is; otherwise
				// the field starts empty.
				txtC[i/4].setTextLimit(16);
				txtC[i/4].setLayoutData(cGd);
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(keysC[i])){
					txtC[i/4].setText(device.getDeviceHashMapDataSNMP().get(keysC[i]));
				}
			}else if(i==1 || i==5){
				btOOS[(i-1)/4] = new Button(grp, SWT.CHECK);
				btOOS[(i-1)/4].setLayoutData(cGd);
				// The checkbox starts ticked only when get10GBit reads bit 4 of the cached value
				// as 1. A missing value leaves it clear.
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(keysC[i]) && DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(keysC[i]),4)==1){
					btOOS[(i-1)/4].setSelection(true);
				}
			}else if(i==2 || i==6){
				spPeriod[(i-2)/4] = new Spinner (grp, SWT.BORDER);
				spPeriod[(i-2)/4].setMinimum(1);
				spPeriod[(i-2)/4].setMaximum(24);
				spPeriod[(i-2)/4].setLayoutData(cGd);
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(keysC[i])){
					try{
						int val = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(keysC[i]));
						// Masking with 0x1F keeps only the low five bits, so the mode bit stored
						// in the same value is dropped; for example, 32780 & 0x1F = 12. A result
						// outside 1..24 is adjusted by the Spinner into its range.
						val = (val) & 0x1F;
						spPeriod[(i-2)/4].setSelection(val);
					}catch(Exception e){
						spPeriod[(i-2)/4].setSelection(24);
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}else if(i==3 || i==7){
				cbMode[(i-3)/4] = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
				// Item order fixes the meaning of the selection index, 0 for Manual and 1 for
				// Auto, which the Apply handler maps to bit 15.
				cbMode[(i-3)/4].add("Manual");/*0*/
				cbMode[(i-3)/4].add("Auto");/*1*/
				cbMode[(i-3)/4].setLayoutData(cGd);
				// Auto is selected only when bit 15 of the cached value is 1. Anything else,
				// including a missing value, shows Manual.
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(keysC[i]) && DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(keysC[i]),15)==1){
					cbMode[(i-3)/4].select(1);
				}else{
					cbMode[(i-3)/4].select(0);
				}
			}
		}

		GridData cGd = new GridData();
		cGd.grabExcessHorizontalSpace = true;
		cGd.horizontalAlignment = SWT.FILL;

		// One Apply button serves both units. It sits below the group directly in the outer
		// composite and fills its width.
		Button btApplyC = new Button(composite, SWT.FLAT);
		btApplyC.setText(al.bundle.getString("global.buttonApply"));
		btApplyC.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final String tiModuleString = tiModule.getText();
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36")+" ["+al.bundle.getString("info.txt368")+" - "+tiModuleString+"]", false);
				final HashMap<String, String> data = new HashMap<String,String>();
				// The request map is keyed by the text after the first "_", so "slot3_.1.3..."
				// becomes ".1.3...". Because period and mode share a key, order matters: index 2
				// stores the spinner value, then index 3 reads it back and sets bit 15 on it, so
				// the final entry carries both fields.
				for(int i=0;i<keysC.length;i++){
					if(i==0 || i==4){
						// The label text is sent with an "s" prefix, and the field's current text
						// is used even when it is empty.
						data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "s"+txtC[i/4].getText());
					}else if(i==1 || i==5){
						// The checkbox value is a read-modify-write that starts from the cached
						// value, so other bits are kept. If the request map already holds this
						// OID, that value is used instead, with its one-letter prefix removed by
						// substring(1). Bit 4 is then set or cleared.
						String data_set = device.getDeviceHashMapDataSNMP().get(keysC[i]);
						if(data.containsKey(keysC[i].substring(keysC[i].indexOf("_")+1))){
							data_set = data.get(keysC[i].substring(keysC[i].indexOf("_")+1)).substring(1);
						}
						if(btOOS[(i-1)/4].getSelection()){
							data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "u"+DeviceGetSetDataSNMP.set10GBit(data_set,4,1));
						}else{
							data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "u"+DeviceGetSetDataSNMP.set10GBit(data_set,4,0));
						}
					}else if(i==2 || i==6){
						try{
							// The spinner value is sent as a plain number with a "u" prefix,
							// replacing the whole cached value, including bit 15. The mode step
							// that follows puts bit 15 back.
							data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "u"+spPeriod[(i-2)/4].getSelection());
						}catch(Exception ee){}
					}else if(i==3 || i==7){
						// Here data already holds the period entry for this OID, so data_set
						// becomes the new period number rather than the cached value. For example,
						// period 6 with Auto yields "u" + set10GBit("6",15,1).
						String data_set = device.getDeviceHashMapDataSNMP().get(keysC[i]);
						if(data.containsKey(keysC[i].substring(keysC[i].indexOf("_")+1))){
							data_set = data.get(keysC[i].substring(keysC[i].indexOf("_")+1)).substring(1);
						}
						// For i=3, (i-1)/4 gives 0, and for i=7 it gives 1, the same units that
						// (i-3)/4 selected when the combos were built.
						if(cbMode[(i-1)/4].getSelectionIndex()==1){
							data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "u"+DeviceGetSetDataSNMP.set10GBit(data_set,15,1));
						}else{
							data.put(keysC[i].substring(keysC[i].indexOf("_")+1), "u"+DeviceGetSetDataSNMP.set10GBit(data_set,15,0));
						}
					}
				}
				// The whole send runs on a new thread and begins by selecting the slot's board,
				// because every key in data is a bare OID.
				Thread thread= new Thread(new Runnable() {
					public void run() {
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						if(test){
							boolean testSetTmp=true;
							// Each entry is sent as its own single-entry set. The overall result
							// is the AND of all results, so one failure marks the whole apply as
							// failed, but the non-short-circuit & means the remaining entries are
							// still sent.
							for(Iterator<String> iter = data.keySet().iterator();iter.hasNext();){
								String key = iter.next();
								HashMap<String, String> dataTmp = new HashMap<String,String>();
								dataTmp.put(key, data.get(key));
								boolean tmp = setter.setSELVEVIODeviceData(dataTmp, 2);
								testSetTmp = testSetTmp & tmp;
							}
							final boolean testSet = testSetTmp;
							// Two follow-up "i2" sets, to .95.9.257.0 and .95.6.1.1.10.0, are
							// always sent after the loop whether or not the entries succeeded, and
							// their results are not checked.
							HashMap<String, String> dataX = new HashMap<String,String>();
							dataX.put(".1.3.6.1.4.1."+entOid+".95.9.257.0", "i2");
							setter.setSELVEVIODeviceData(dataX, 2);
							dataX.clear();
							dataX.put(".1.3.6.1.4.1."+entOid+".95.6.1.1.10.0", "i2");
							setter.setSELVEVIODeviceData(dataX, 2);
							dataX.clear();
							/*datamodel refresh*/
							if(testSet){
								for(int i=0;i<keysC.length;i++){
									if(data.containsKey(keysC[i].substring(keysC[i].indexOf("_")+1))){
										device.getDeviceHashMapDataSNMP().put(keysC[i], data.get(keysC[i].substring(keysC[i].indexOf("_")+1)).substring(1));
									}
								}
							}
							// An accepted or error event, chosen by testSet, is posted on the
							// display thread unless the display is already disposed.
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										if(testSet){
											System.out.println("gen log");
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" [" + al.bundle.getString("info.txt368") +" - "+ tiModuleString + "]", false);
										}else{
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("info.txt368") +" - "+ tiModuleString + "]", false);
										}
									}
								});
							} 
						}else{
							// Board selection failed, so nothing was sent; only an error event is
							// posted.
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("info.txt368") +" - "+ tiModuleString + "]", false);
									}
								});
							} 
						}
					}
				});
				thread.start();
			}
		});
		btApplyC.setLayoutData(cGd);
		// The same permission rule as the other write buttons, evaluated once when the section is
		// built.
		btApplyC.setEnabled(	al.nmpClientMode?
				ClientLoginManager.getInstance().getDeviceDataEditRights():
					al.getAdminLoggedStatus());

		/** set item **/
		final ExpandItem configItem = new ExpandItem (expandBar, SWT.NONE);
		configItem.setText(al.bundle.getString("info.txt369_1"));
		// Height is measured after the group and the Apply button have been added.
		configItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		configItem.setControl(composite);
	}
}
