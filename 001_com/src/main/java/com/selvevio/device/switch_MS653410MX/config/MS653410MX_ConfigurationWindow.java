package com.selvevio.device.switch_MS653410MX.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class MS653410MX_ConfigurationWindow {

	protected Composite contentComposite; //The main Composite for WindowContent

	private String name = "";
	protected DeviceObject device = null;
	protected ArrayList<Widget> snmpWidgetsList = null; //list of WidgetElements from the Windowcontent, to get the data

	protected HashMap<String, String> sendOidDataMap = null; //OID => Data to send
	protected HashMap<String, String> sendOidDataMapPost = null;
	protected String[] refreshOids = null;

	private final boolean isDebug = false;

	/**
	 * @param device
	 * @param name
	 *            used in Title and Eventmessages
	 */
	public MS653410MX_ConfigurationWindow(DeviceObject device, String name) {
		this.device = device;
		this.name = name;
	}
	
	/**
	 * Open The Configuration Window and creates all content
	 */
	public void openWindow(Shell parentShell ) {

		//Window initialization
		Shell sh = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(device.getDeviceAddress() + ": " + name);
		sh.setImage(parentShell.getImage());
		sh.setLayout(new GridLayout(1, false));

		//Create The ScrollableArea
		ScrolledComposite sc = new ScrolledComposite(sh, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Subclasses add their widgets to contentComposite in createWindowContent, so it must
		// exist before that call. Packing it before setContent lets the scrolled area know its
		// full size.
		this.contentComposite = new Composite(sc, SWT.NONE);

		//Create Window Content
		createWindowContent();

		//Make content size fit to its children
		contentComposite.pack();

		//Set the Content
		sc.setContent(contentComposite);

		createActionBar(sh);

		//Position of the Window
		sh.pack();
		// The shell is packed first so the position is calculated from its final size.
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(sh);
		sh.setLocation(rect.x, rect.y);

		//Open Window
		sh.open();

	}

	/**
	 * Widgets whose values should be sent go into snmpWidgetsList, tagged with "oid" and
	 * optionally "type" or "convert".
	 */
	protected abstract void createWindowContent();

	private void createActionBar( final Shell sh) {
		//Seperator
		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		//Create the Action Buttons
		Composite actionComposite = new Composite(sh, SWT.NONE);
		actionComposite.setLayout(new GridLayout(2, false));

		Button btApply = new Button(actionComposite, SWT.PUSH); //Create the Button
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

		btApply.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The order matters. Widget values are collected first, then applyAction may add
				// to or adjust the maps, and sendOidData filters and sends them. The window closes
				// as soon as the send thread has started, not when it finishes.
				applyActionWidgetsData();
				applyAction();
				sendOidData();
				sh.close();
			}
		});


		Button btClose = new Button(actionComposite, SWT.PUSH); //Create the Button
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		actionComposite.setLayoutData(new GridData(GridData.END, GridData.END, true, false));
	}

	protected void applyActionWidgetsData(){
		if(snmpWidgetsList == null || snmpWidgetsList.isEmpty()){
			return;
		}

		for(Widget widget:snmpWidgetsList){

			// Widgets without an "oid" are not sent.
			String oid = (String) widget.getData("oid");
			String value = "";

			if(oid == null || oid.isEmpty()){
				continue;
			}

			//Get Value from the WidgetList
			if(widget instanceof Combo){
				@SuppressWarnings("unchecked")
				HashMap<Integer, Integer> convertMap = (HashMap<Integer, Integer>) widget.getData("convert");
				String type = (String)widget.getData("type");

				int selectionIndex = ((Combo) widget).getSelectionIndex();

				// A convert map takes precedence, then an explicit type prefix with the combo
				// text. Otherwise the raw selection index is sent as an integer.
				if(convertMap != null){
					value = "i"+convertMap.get(selectionIndex); //Use Value -> ID for OID-Input
				}else if (type != null){//TODO make better solution against nullpointer exeption
					value = type+((Combo) widget).getText();
				}else{
					value = "i"+selectionIndex; // Use SelectionIndex as input
				}

			}else if(widget instanceof Button){
				// Only check-style buttons yield a value. Other buttons leave it empty and are not
				// stored.
				if((widget.getStyle() & SWT.CHECK) == SWT.CHECK){
					@SuppressWarnings("unchecked")
					HashMap<Integer, Integer> convertMap = (HashMap<Integer, Integer>) widget.getData("convert");

					if(convertMap != null){
						value = "i"+convertMap.get(((Button) widget).getSelection()?1:0);
					}else{
						value = "i"+(((Button) widget).getSelection()?1:0);
					}
				}
			}else if(widget instanceof Text){
				String type = (String)widget.getData("type");

				// Text without a type, or with an empty one, is sent with the "s" prefix.
				if(type == null || type.isEmpty()){
					type = "s";
				}
				value = type+((Text) widget).getText();
			}else if(widget instanceof Spinner){
				String type = (String)widget.getData("type");
				if(type == null){
					value = "i"+((Spinner) widget).getSelection();
				}else{
					value = type+((Spinner) widget).getSelection();
				}
			}else{
				if(isDebug){
					System.err.println(widget);
				}
			}

			//Write Value to array with onliny NEW data from the GUI
			//store data to sendOidDataMap HashMap key=oid data=value
			if(!value.isEmpty()){
				sendOidDataMap.put(oid, value);
			}
		}
	}

	protected void sendOidData() {
		if(sendOidDataMap == null){
			return;
		}
		//Only updates data that has changed
		final HashMap<String, String> deviceOidDataMap = device.getDeviceHashMapDataSNMP();
		for(Iterator<Map.Entry<String, String>> iter = sendOidDataMap.entrySet().iterator(); iter.hasNext();){
			Map.Entry<String, String> entry = iter.next();
			String oid = entry.getKey();
			String newVal = entry.getValue();
			String oldVal = deviceOidDataMap.get(oid);
			// OIDs with no cached value are always kept and sent.
			if(oldVal != null){
				// Values carry a one-character type prefix, so it is stripped before comparing
				// with the stored value. For example, "i3" against a stored "3" matches and the
				// entry is dropped.
				if(oldVal.equals(newVal.substring(1, newVal.length()))){
					iter.remove();
				}
			}
		}
		//sends data of the sendOidDataMap to the Device
		sendSnmpSetRequest(refreshOids, sendOidDataMap, sendOidDataMapPost);

	}
	/**
	 * Can be used to handle data other then OID data, best the data is prepaired in applyActionWidgetsData()
	 */
	protected abstract void applyAction();

	/**
	 * Sends Multible SNMP Set Request to the Device based on OID Data HashMaps in a dedicated Thread
	 * and after completion optionally update OID values based on refresh_oid array content.
	 * @param refresh_oids OID list to refresh after SNMP Set.
	 * @param data_maps OID => Values to send with SNMP Set.
	 *
	 */
	protected void sendSnmpSetRequest(final String[] refresh_oids, final HashMap<?, ?>...data_maps){
		// The SNMP sets and polls run off the UI thread, so the window does not wait for the
		// device.
		Thread send_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Events are raised on the UI thread through syncExec, which blocks this thread
				// until they are done. Nothing is posted once the display is disposed.
				if(!GuiDisplay.getDisplayInstance().isDisposed()){
					GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
						@Override
						public void run() {
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt10") + " [" + name + "]", false);
						}
					});
				}
				DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
				boolean test = true;
				// Maps are sent in argument order, so sendOidDataMapPost goes after
				// sendOidDataMap. Null or empty maps are skipped and leave the overall result
				// unchanged.
				for(HashMap<?, ?> data:data_maps){
					if(data != null && data.size() > 0){
						boolean singel_test = snmp_op.setSELVEVIODeviceDataUnsort((HashMap) data, 2);

						if(singel_test){//set Device Data
							for (@SuppressWarnings("unchecked") final Iterator<String> oids = (Iterator<String>) data.keySet().iterator(); oids.hasNext();) {
								final String oid = oids.next();
								// The cache is updated with the prefix stripped, matching the
								// format the comparison in sendOidData expects. This happens only
								// when the set for this map succeeded.
								device.getDeviceHashMapDataSNMP().put(oid, ((String) data.get(oid)).substring(1));
							}
						}
						test &= singel_test;
					}
				}
				// Refresh OIDs are polled only if every non-empty map was set successfully.
				if(test && refresh_oids != null){

					try {
						// A failure while waiting or polling is only logged. It does not turn the
						// result into a failure.
						Thread.sleep(1000); // wait a sec beafore update send
						//refresh the table data of each OID
						for (String refresh_oid:refresh_oids) {
							snmp_op.pollSnmpTableData(refresh_oid);
						}
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
				final boolean testFin = test;
				if(!GuiDisplay.getDisplayInstance().isDisposed()){
					GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
						@Override
						public void run() {
							if(testFin == true){
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [" + name + "]", false);
							}else{
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [" + name + "]", false);
							}
						}
					});
				}
			}
		});
		send_thread.start();
	}
}
