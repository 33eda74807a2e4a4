/*
 * Builds a modal SWT configuration window for a UTEPO switch and writes the values the user edits
 * back to the device over SNMP. openWindow creates the shell and the content composite, calls the
 * subclass's createWindowContent, then adds the Apply/Close bar. Subclasses register lists of
 * widgets that carry an "oid" data key. On Apply, each list is turned into one ordered map of OID
 * to a type-prefixed value, and entries equal to the cached device data are dropped. The remaining
 * maps are sent as separate set requests, followed by a save-to-flash request and an optional
 * refresh poll. The device's SNMP hash map is the state shared by all of these steps: it is read
 * to prefill widgets and compare values, and it is updated after each successful set.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Base class for UTEPO device configuration windows.
 * 
 */
@SuppressWarnings("restriction")
public abstract class Utepo_ConfigurationWindow {

	// attributes
	private String name = "";
	/**
	 * Supplies the address for the title, the cached SNMP data map and the SNMP version used by
	 * every set request.
	 */
	protected DeviceObject device = null;
	/**
	 * Each inner list becomes its own data map and therefore its own set request, sent in
	 * registration order. The outer list is created on the first non-empty registration and stays
	 * null until then.
	 */
	private ArrayList<ArrayList<org.eclipse.swt.widgets.Widget>> snmpWidgetsLists = null;
	/**
	 * Table OIDs polled after a fully successful apply. If left null, the refresh poll is skipped.
	 */
	protected String[] refreshOids = null;
	/**
	 * Exists only after openWindow has created it, so subclasses may use it only from
	 * createWindowContent or later.
	 */
	protected Composite contentComposite;
	
	public Utepo_ConfigurationWindow(DeviceObject device, String name) {

		this.device = device;
		this.name = name;
	}
	
	/**
	 * Assigned by openWindow. createNewTableEntry and deleteTableEntry use it for their error
	 * boxes, so they rely on the window having been opened.
	 */
	Shell sh = null;

	/** Create and open the configuration window. */
	public void openWindow(Shell parentShell) {

		// Application-modal, so the rest of the application is blocked while the window is open.
		sh = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(device.getDeviceAddress() + ": " + name);
		sh.setImage(parentShell.getImage());

		sh.setLayout(new GridLayout(1, false));

		// Scroll composite
		final ScrolledComposite sc = new ScrolledComposite(sh,
				SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Must be created before createWindowContent runs, because the group helpers and
		// subclasses add their children to it.
		contentComposite = new Composite(sc, SWT.NONE);
		
		createWindowContent();

		// Packing gives the content its preferred size before it is handed to the scrolled
		// composite. The scrollbars appear when the shell is smaller than that size.
		contentComposite.pack();
		sc.setContent(contentComposite);

		// action bar: APPLY and CLOSE
		createActionBar(sh);

		// The shell is sized to its content first. The helper then derives the location from that
		// packed size.
		sh.pack();
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(sh);
		sh.setLocation(rect.x, rect.y);
		sh.open();
	}

	/** The device specific window content is created here. */
	protected abstract void createWindowContent();
	
	/**
	 * Two columns, intended as label/value pairs. The group fills the width but keeps its natural
	 * height.
	 */
	protected Group createSingleObjectsGroup(String label) {
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText(label);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grp.setLayout(gl);
		return grp;
	}
	
	/**
	 * One grid column per header. Example: six headers give six columns, the first row holds the
	 * header labels, and the separator spans all six columns. Callers must add exactly
	 * headers.length widgets per row to keep the cells aligned.
	 */
	protected Group createTableGroup(String label, String[] headers) {
		GridLayout gl = new GridLayout(headers.length, false);
		gl.horizontalSpacing = 15;
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText(label);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grp.setLayout(gl);
		for (String header: headers) {
			Label l = new Label(grp, SWT.NONE);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			l.setText(header);
		}
		
		// add separator line
		Label l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, headers.length, 1));
		
		return grp;
	}

	/**
	 * Read only while the action bar is built, which happens after createWindowContent. A change
	 * takes effect only if it is set during createWindowContent.
	 */
	private boolean hideApplyAction = false;
	
	protected void hideApplyAction(boolean hideApplyAction) {
		this.hideApplyAction = hideApplyAction;
	}
	
	/**
	 * Adds a separator and a right-aligned two-button bar below the scrolled area.
	 */
	private void createActionBar(final Shell sh) {
		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		Composite actionComposite = new Composite(sh, SWT.NONE);
		actionComposite.setLayout(new GridLayout(2, false));
		
		Button btApply = new Button(actionComposite, SWT.PUSH);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The data is sent on a background thread and the shell closes at once. Success or
				// failure is reported later through events or an error dialog.
				defaultApplyAction(true);
				sh.close();
			}
		});
		btApply.setVisible(!hideApplyAction);
		
		Button btClose = new Button(actionComposite, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes without collecting or sending anything.
				sh.close();
			}
		});
		actionComposite.setLayoutData(new GridData(GridData.END, GridData.END, true, false));
	}
	
	/**
	 * Null or empty lists are ignored, so they never produce an empty request.
	 */
	protected void addSnmpWidgetsList(ArrayList<Widget> snmpWidgetsList) {
		if (snmpWidgetsList != null && !snmpWidgetsList.isEmpty()) {
			if (snmpWidgetsLists == null) {
				snmpWidgetsLists = new ArrayList<ArrayList<org.eclipse.swt.widgets.Widget>>();
			}
			snmpWidgetsLists.add(snmpWidgetsList);
		}
	}
	
	/**
	 * Clear the list {@link #snmpWidgetsLists}.
	 */
	protected void clearSnmpWidgetsList() {
		if (snmpWidgetsLists != null) {
			snmpWidgetsLists.clear();
		}
	}
	
	/**
	 * Collect the data of all registered widget lists, run the device specific {@link #applyAction()}
	 * and send the changed data to the device.
	 * 
	 * @param inThread - send the data in a new thread
	 * @return <b>true</b> if sending was successful or started, otherwise <b>false</b>
	 */
	protected boolean defaultApplyAction(boolean inThread) {
		
		// Maps that come back null or empty are left out, so only lists with at least one enabled
		// OID widget reach sendOidData.
		ArrayList<LinkedHashMap<String, String>> dataToSendList = new ArrayList<LinkedHashMap<String, String>>();
		if (snmpWidgetsLists != null) {
			for (ArrayList<Widget> snmpWidgetsList: snmpWidgetsLists) {
				LinkedHashMap<String, String> dataToSend = prepareDataToSend(snmpWidgetsList);
				if (dataToSend != null && !dataToSend.isEmpty()) {
					dataToSendList.add(dataToSend);
				}
			}
		}
		
		// The subclass hook runs after the widget values have been read and before anything is
		// sent.
		applyAction();
		
		boolean status = sendOidData(inThread, dataToSendList);
		return status;
	}
	
	protected abstract void applyAction();
	
	/**
	 * Prepare the data map for sending. Check the status of each widget. If a <code>OID</code> was defined
	 * for the widget, the proper data will be generated.
	 * 
	 * @param snmpWidgetsList - the {@link List} with widgets from which to get the data
	 * @return {@link HashMap} with generated data or <b>null</b> if widgets list is empty
	 */
	protected LinkedHashMap<String, String> prepareDataToSend(ArrayList<Widget> snmpWidgetsList) {
		
		// Every entry is cast to Control, so registered widgets must be controls.
		if (snmpWidgetsList == null || snmpWidgetsList.isEmpty()) {
			return null;
		}
		
		LinkedHashMap<String, String> dataToSend = new LinkedHashMap<String, String>();
		
		for (Widget widget: snmpWidgetsList) {
			
			// Disabled widgets are skipped entirely. This is how subclasses keep fields out of a
			// request.
			if (!((Control) widget).isEnabled()) {
				continue;
			}
			
			final String oid = (String) widget.getData("oid");
			// The value is a one-letter type prefix followed by the data, for example "i3" or
			// "s5,50-100". An empty result means nothing is sent for this widget.
			String value = "";
			if (oid != null && !oid.isEmpty()) {
				// Three cases, checked in order. With a valuesMap, the selected index is mapped:
				// for {1,3}, index 1 gives "i3". Otherwise, with a "type" key, the visible text is
				// used. Otherwise the raw index is used.
				if (widget instanceof Combo) {
					int valuesMap[] = (int[]) widget.getData("valuesMap");
					String type = (String)widget.getData("type");
					int selectionIndex = ((Combo) widget).getSelectionIndex();
					if (valuesMap != null) {
						// No selection gives index -1, so the widget is dropped rather than
						// indexing out of range.
						if (selectionIndex < 0 || selectionIndex >= valuesMap.length) {
							continue;
						}
						value = "i" + valuesMap[selectionIndex];
					}
					else if (type != null) {
						value = type + ((Combo)widget).getText();
					}
					else {
						value = "i" + selectionIndex;
					}
				}
				else if (widget instanceof Button) {
					// Only radio and check buttons produce a value. A push button with an OID
					// keeps an empty value and is dropped below.
					if (((widget.getStyle() & SWT.RADIO) == SWT.RADIO) ||
						((widget.getStyle() & SWT.CHECK) == SWT.CHECK)) {
						int valuesMap[] = (int[]) widget.getData("valuesMap");
						if (valuesMap != null) {
							// A valuesMap here must hold exactly two entries: the value when
							// selected, then the value when not selected. For {1,2}, a checked box
							// gives "i1" and an unchecked box gives "i2".
							if (valuesMap.length != 2) {
								continue;
							}
							value = "i" + (((Button) widget).getSelection()? valuesMap[0]: valuesMap[1]);
						}
						else {
							value = "i" + (((Button) widget).getSelection()? 1: 0);
						}
					}
				}
				else if (widget instanceof Text) {
					String type = (String)widget.getData("type");
					// Text defaults to the string prefix "s" when no type is given or the type is
					// empty.
					if (type == null || type.isEmpty()) {
						type = "s";
					}
					value = type + ((Text) widget).getText();
				}
				else if (widget instanceof Spinner) {
					String type = (String)widget.getData("type");
					// Spinner defaults to the integer prefix "i". Unlike Text, an empty type
					// string is used as given.
					if (type == null) {
						value = "i" + ((Spinner) widget).getSelection();
					}
					else {
						value = type + ((Spinner) widget).getSelection();
					}
				}
				
				// Widgets of other classes, such as labels carrying an OID, end here with an empty
				// value and are not put in the map.
				if (!value.isEmpty()) {
					dataToSend.put(oid, value);
				}
			}
		}
		
		return dataToSend;
	}

	/**
	 * Returns true without contacting the device when there is nothing to send.
	 */
	protected boolean sendOidData(boolean inThread, ArrayList<LinkedHashMap<String, String>> dataToSendList) {
		if (dataToSendList == null || dataToSendList.isEmpty()) {
			return true;
		}
		
		// remove entries that contain data not changed
		HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
		for (HashMap<String, String> dataToSend: dataToSendList) {
			Iterator<Map.Entry<String, String>> iter = dataToSend.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				final String oid = entry.getKey();
				final String newVal = entry.getValue();
				final String oldVal = deviceData.get(oid);
				// The cached value has no type prefix, so the first character of the new value is
				// stripped before comparing. New "i3" against cached "3" is removed as unchanged.
				// A map can become empty this way, and empty maps are skipped when sending.
				if (oldVal != null && oldVal.equals(newVal.substring(1, newVal.length()))) {
					iter.remove();
				}
			}
		}
		
		/*
		 * Send data if there is anything left to be sent...
		 */
		boolean status = false;
		if (inThread) {
			// The threaded variant always returns true. The real outcome is only shown through
			// events and the error dialog.
			status = sendSnmpSetRequestThread(refreshOids, dataToSendList);
		}
		else {
			status = sendSnmpSetRequest(refreshOids, dataToSendList);
		}
		return status;
	}
	
	/**
	 * Multiple data maps to be sent in new start thread.
	 * 
	 * @param oidsToRefresh - to refresh after the set action
	 * @param dataMaps - <code>ArrayList&lt;LinkedHashMap&lt;String, String&gt;&gt;</code> to be sent
	 * 
	 * @return always <b>true</b>
	 */
	protected boolean sendSnmpSetRequestThread(
			String[] oidsToRefresh, final ArrayList<LinkedHashMap<String, String>> dataMaps) {
		
		if (dataMaps == null || dataMaps.isEmpty()) {
			return true;
		}
		// The caller does not wait for the thread. The maps are read by the worker thread after
		// this method returns.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				sendSnmpSetRequest(refreshOids, dataMaps);
			}
		});
		thread.start();
		return true;
	}
	
	/**
	 * Create the {@link DeviceGetSetDataSNMP}, configure and send the set request with data prepared from 
	 * the {@link #snmpWidgetsLists}. After the set request an additional poll is performed to refresh the
	 * device data.
	 * 
	 * @param oidsToRefresh - to refresh after the set action
	 * @param dataMaps - <code>ArrayList&lt;LinkedHashMap&lt;String, String&gt;&gt;</code> to be sent
	 * @return <b>true</b> if set action was successful, otherwise <b>false</b>
	 */
	protected boolean sendSnmpSetRequest(
			String[] oidsToRefresh, 
			final ArrayList<LinkedHashMap<String, String>> dataMaps) {
		
		// Runs on the UI thread and blocks the caller until it finishes. If the display has been
		// disposed, the event is skipped.
		if (!GuiDisplay.getDisplayInstance().isDisposed()) {
			GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
				public void run() {
					EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 
							EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt10") + " ["+name+ "]", false);
				}
			});
		}
		DeviceGetSetDataSNMP snmpOp = new DeviceGetSetDataSNMP(device);
		snmpOp.setTimeOut(60);
		
		boolean test = true;
		// Each map is sent as its own set request, in list order. The loop continues after a
		// failure, and test stays false once any request fails.
		for (LinkedHashMap<String, String> dataMap: dataMaps) {
			if (dataMap != null && !dataMap.isEmpty()) {
				boolean singleTest = snmpOp.setSELVEVIODeviceDataUnsort(dataMap, device.getSnmpVersionNo());
				
				System.out.println(dataMap + " : " + singleTest);
				
				// update non polled objects with new value read from the GUI
				if (singleTest) {
					Iterator<String> oids = dataMap.keySet().iterator();
					while (oids.hasNext()) {
						final String oid = oids.next();
						device.getDeviceHashMapDataSNMP().put(oid, dataMap.get(oid).substring(1));
					}
				}
				test &= singleTest;
			}
		}
		
		// The save-to-flash request is sent only if every set request succeeded. Its own result
		// then becomes the overall result.
		if (test) {
			// store changes in flash
			HashMap<String, String> saveToFlash = new HashMap<String, String>();
			saveToFlash.put(
					".1.3.6.1.4.1.3181.10.120."
					+ UtepoHelper.getSnmpOID(device)
					+ ".5.1.0",
					"i1");
			test = snmpOp.setSELVEVIODeviceDataUnsort(saveToFlash, device.getSnmpVersionNo());
		}
		
		// Additionally poll some tables that the device data is refreshed!
		if (test && oidsToRefresh != null) {
			// Waits one second before polling each refresh OID. Any exception is logged and does
			// not change the returned result.
			try {
				Thread.sleep(1000);
				for (String refreshOid: oidsToRefresh) {
					snmpOp.pollSnmpTableData(refreshOid);
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// Copied to a final local so the UI runnable below can read it.
		final boolean testFin = test;
		if (!GuiDisplay.getDisplayInstance().isDisposed()) {
			GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
				public void run() {
					// Success raises an accepted event. Failure raises an error event and also
					// opens an error dialog on the active shell.
					if(testFin) {
	            		EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
	            				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " +
	            				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [" + name + "]", false);
					}
					else {
	            		EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
	            				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " +
	            				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [" + name + "]", false);
	     	      	  	MessageDialog.openError(GuiDisplay.getDisplayInstance().getActiveShell(),
	     	      	  		device.getDeviceAddress() +": "+ name,
	    	      	  		ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " +
	            			ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [" + name + "]");
					}
				}
			});
		}
		
		return test;
	}
	
	/**
	 * A single synchronous set of "i" plus createValue on the given OID. On success the cache
	 * entry is set to "1", whatever createValue was. On failure an error box is shown on this
	 * window's shell.
	 */
	protected boolean createNewTableEntry(String oid, int createValue) {
		
		DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
		HashMap<String, String> data = new HashMap<String, String>();
		
		data.put(oid, "i" + createValue);
		boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
		
		if(status) {
			// update device data
			device.getDeviceHashMapDataSNMP().put(oid, "1");
			return true;
		}
		else {
			MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "New entry not created.");
			return false;
		}
	}
	
	/**
	 * A single synchronous set of "i" plus destroyValue. On success the OID is removed from the
	 * cached data. On failure an error box is shown on this window's shell.
	 */
	protected boolean deleteTableEntry(String oid, int destroyValue) {
		
		DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
		HashMap<String, String> data = new HashMap<String, String>();
		
		data.put(oid, "i" + destroyValue);
		boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
		
		if(status) {
			// update device data
			device.getDeviceHashMapDataSNMP().remove(oid);
			return true;
		}
		else {
			MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Entry not deleted.");
			return false;
		}
	}
}
