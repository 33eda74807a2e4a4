/*
 * Builds a modal SWT dialog in which a channel is defined as a name, a description and an ordered
 * list of connection rows. In each row a device is picked first, and that choice fills the node,
 * unit, module and port choices in turn. The constructor lays out the fixed fields and a
 * scrollable ten-column grid. It then runs its own event loop, so it returns only after the dialog
 * closes. Each row's widgets sit at the same index in nine parallel lists that
 * createConnectionRow, the swap handler and the delete handler keep aligned with the on-screen
 * order. On save, saveChannelDefinition reads those lists row by row into ChannelConnection
 * objects and either refills the edited channel or registers a new one, and the caller then
 * redraws the channel visualization.
 */
package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.Channel;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChannelDefinitionWindow {

	private ApplicationLogic al = null;
	
	private Text channelShortName = null;;
	private Text channelDetailedDescription = null;
	/**
	 * Shared with createConnectionRow, so it must exist before any row is built. It scrolls
	 * vertically only and does not expand its content, so every change to the rows must be
	 * followed by pack() on the content for the scroll range to follow.
	 */
	private ScrolledComposite sc = null;
	/**
	 * Every connection row is added to this composite, and rows are ordered by moving controls in
	 * its child order, which GridLayout uses to assign cells.
	 */
	private Composite channelDefinitionComposite = null;
	
	/**
	 * Opens the modal dialog for defining or editing a channel.
	 * @param channelsComposite composite holding the channel visualizations
	 * @param editedChannel channel to edit, or null for a new channel
	 * @param editedChannelComposite composite of the edited channel, or null
	 * @param edit whether the definition can be modified
	 */
	public ChannelDefinitionWindow(final Composite channelsComposite, final Channel editedChannel, final Composite editedChannelComposite, final boolean edit) {
		al = ApplicationLogic.getApplicationLogicInstance();
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open, and the parent shell ties the dialog to the window that holds the channel
		// visualizations.
		final Shell sh = new Shell(channelsComposite.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(al.bundle.getString("info.txt1203")); //$NON-NLS-1$
		sh.setImage(channelsComposite.getShell().getImage());
		sh.setLayout(new GridLayout(2, false));
		
		Label l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1204")); //$NON-NLS-1$  
		l.setLayoutData(new GridData());
		channelShortName = new Text(sh, SWT.BORDER);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		channelShortName.setLayoutData(gd);
		// With edit false the dialog becomes a read-only view: every input and action control
		// below is disabled with the same flag.
		channelShortName.setEnabled(edit);
		
		l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1205")); //$NON-NLS-1$  
		gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		l.setLayoutData(gd);
		channelDetailedDescription = new Text(sh, SWT.MULTI | SWT.BORDER );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 100;
		channelDetailedDescription.setLayoutData(gd);
		channelDetailedDescription.setEnabled(edit);
		
		/* *************** HR ***************  */
		new Label(sh, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
				
		sc = new ScrolledComposite(sh, SWT.V_SCROLL);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		gd.heightHint = 250;
		sc.setLayoutData(gd);
		
		channelDefinitionComposite = new Composite(sc, SWT.NONE); 
		// Ten columns match one header line (seven captions, two empty cells and the add-first
		// button) and one connection row (number label, device, node, unit, module, port, note,
		// insert-after, swap, delete), so each row fills exactly one grid line.
		GridLayout gl = new GridLayout(10, false);
		gl.horizontalSpacing = 5;
		channelDefinitionComposite.setLayout(gl);
		
		/* *************** Columns headers *************** */
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1206"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
			
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1198"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("node"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("unit"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1199"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt151"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1207"));  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText("");  //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		l = new Label(channelDefinitionComposite, SWT.NONE);
		l.setText(""); //$NON-NLS-1$
		l.setLayoutData(new GridData());
		
		// Inserts a row at position 0, directly under the header separator, so a row can be added
		// above the current first one.
		final Button btAddFirstNode = new Button(channelDefinitionComposite, SWT.PUSH);
		btAddFirstNode.setText(al.bundle.getString("info.txt1208"));
		btAddFirstNode.setLayoutData(new GridData());
		btAddFirstNode.setEnabled(edit);
			
		/* *************** HR *************** */
		final Label separator = new Label(channelDefinitionComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 10, 1));
		
		btAddFirstNode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createConnectionRow(separator, 0, null, edit);
			}
		});
		
		// A new channel starts with one empty row. Otherwise the fields are filled from the
		// channel and one row is built per stored connection, each placed after the row before it,
		// because createConnectionRow returns that row's last control as the next anchor.
		if( editedChannel == null && editedChannelComposite == null ) createConnectionRow(separator, 0, null, edit);
		else{
			channelShortName.setText( (editedChannel.getChannelName() != null) ? editedChannel.getChannelName() : "" );
			channelDetailedDescription.setText( (editedChannel.getChannelDescription() != null) ? editedChannel.getChannelDescription() : "" );
			
			ArrayList<ChannelConnection> channelConnections = editedChannel.getConnections();
			if( channelConnections != null && channelConnections.size() > 0 ){
				Control lastControl = separator;
				for( int i=0; i<channelConnections.size(); i++ ) lastControl = createConnectionRow(lastControl, i, channelConnections.get(i), edit);	
			}
		}
		
		// pack() sizes the content to its preferred size before it is handed to the
		// ScrolledComposite, which does not resize it on its own.
		channelDefinitionComposite.pack();
		sc.setContent(channelDefinitionComposite);
		
		/* *************** HR ***************  */
		new Label(sh, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		Composite actionBar = new Composite(sh, SWT.NONE);
		actionBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		actionBar.setLayout( new GridLayout(2, true) );
			
		final Button btSave = new Button(actionBar, SWT.PUSH);
		btSave.setText(al.bundle.getString("global.save"));
		btSave.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only blanks are stripped, so a name of spaces alone, such as "   ", counts as
				// empty and the dialog stays open with a warning.
				if( channelShortName.getText().replaceAll(" ", "").equals("") ){
					MsgBox.displayBox(sh, SWT.ICON_WARNING, al.bundle.getString("msg.warning"), al.bundle.getString("etep.channelNameEmptyWarning"));
				}else{
					// A null result means a row could not be read; nothing has been changed on the
					// edited channel, and the dialog stays open for correction.
					Channel channel = saveChannelDefinition(editedChannel);
					if( channel == null ) MsgBox.displayBox(sh, SWT.ICON_ERROR, al.bundle.getString("global.error"), al.bundle.getString("etep.channelDefinitionError"));
					else{
						// A new channel is drawn with no existing composite; an edited channel
						// passes its current composite along with the updated data.
						if( editedChannel == null ){
							GuiApplicationMain.getGuiApplicationMainInstance().createChannelVisualization(channel, channelsComposite, null, true);
						} else {
							GuiApplicationMain.getGuiApplicationMainInstance().createChannelVisualization(channel, channelsComposite, editedChannelComposite, true);
						}
						GuiActions.getGuiActionsInstance().refreshChannelData(channel);
						sh.close();
					}
				}
			}
		});
		btSave.setEnabled(edit);
		
		Button btClose = new Button(actionBar, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});
					
		// Pressing Enter in the single-line name field triggers Save through the default button.
		sh.setDefaultButton(btSave);
		sh.pack();
		sh.open();
		
		// Local event loop: the constructor blocks here until the shell is disposed by Save or
		// Close, so callers resume only after the dialog is gone.
		while (!sh.isDisposed()) {
			if (!sh.getDisplay().readAndDispatch())	sh.getDisplay().sleep();
		}
	}
	
	/**
	 * Index i of every one of these lists belongs to the i-th visible row. Insert, swap and delete
	 * update all nine together, and saveChannelDefinition relies on that alignment when it walks
	 * them by index.
	 */
	private ArrayList<Label> connectionNoLabelList = new ArrayList<Label>();
	private ArrayList<Combo> deviceComboList = new ArrayList<Combo>();
	private ArrayList<Combo> nodeComboList = new ArrayList<Combo>();
	private ArrayList<Combo> unitComboList = new ArrayList<Combo>();
	private ArrayList<Combo> moduleComboList = new ArrayList<Combo>();
	private ArrayList<Combo> portComboList = new ArrayList<Combo>();
	private ArrayList<Text> noteTextList = new ArrayList<Text>();
	private ArrayList<Button> swapButtonList = new ArrayList<Button>();
	private ArrayList<Button> delButtonList = new ArrayList<Button>();
	
	/**
	 * Builds the ten widgets of one row, inserts them into the parallel lists at index and moves
	 * them after lastElement in child order. It returns the row's delete button as the anchor for
	 * a following row. index must lie between 0 and the current row count, or ArrayList.add
	 * throws.
	 */
	private Control createConnectionRow(Control lastElement, int index, ChannelConnection connection, boolean edit){
		final Label l = new Label(channelDefinitionComposite, SWT.CENTER);
		l.setLayoutData(new GridData());
		// Inserting at index shifts the entries of later rows up by one, keeping list order equal
		// to screen order.
		connectionNoLabelList.add(index, l);		
		l.moveBelow(lastElement);
		
		final Combo deviceCombo = new Combo(channelDefinitionComposite, SWT.BORDER | SWT.READ_ONLY);
		// Items 0 and 1 are fixed choices that name no device; the listener and the save code
		// treat only selection indexes above 1 as a real device.
		deviceCombo.add(al.bundle.getString("info.txt1200"));
		deviceCombo.add(al.bundle.getString("info.txt1201"));
		Object[] deviceList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().keySet().toArray();
		Arrays.sort(deviceList, ApplicationLogic.getApplicationLogicInstance().ipComparator);
		for( Object object : deviceList ){
			String deviceIp = (String) object;
			if( DevicesList.getDevicesListInstance().getDeviceObject(deviceIp) != null ){
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceIp);
				if( device.getDeviceType() == DeviceTypeAndStatus.SNMP_2 || 
					device.getDeviceType() == DeviceTypeAndStatus.SNMP_3 ||
					device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 ||
					device.getDeviceType() == DeviceTypeAndStatus.SNMP_28 ||
					device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL ||
					device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT ||
					device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU ||
					device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ||
					device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU ||
					device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP ||
					device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML ||
					device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
				){
					deviceCombo.add(deviceIp+" : "+DevicesList.getDevicesListInstance().getDeviceObject(deviceIp).getDeviceName());
				}
			}
		}
		GridData gd = new GridData();
		gd.widthHint = 150;
		deviceCombo.setLayoutData(gd);
		// The new row's device combo takes focus, so keyboard input goes to the row just added.
		deviceCombo.setFocus();
		deviceCombo.setVisibleItemCount(20);
		deviceComboList.add(index, deviceCombo);
		deviceCombo.moveBelow(l);
		deviceCombo.setEnabled(edit);
		
		final Combo nodeCombo = new Combo(channelDefinitionComposite, SWT.BORDER | SWT.READ_ONLY);		
		gd = new GridData();
		gd.widthHint = 40;
		nodeCombo.setLayoutData(gd);
		// Node, unit, module and port start disabled and empty; the selection listeners below fill
		// and enable them step by step.
		nodeCombo.setEnabled(false);
		nodeCombo.setVisibleItemCount(20);
		nodeComboList.add(index, nodeCombo);
		nodeCombo.moveBelow(deviceCombo);
		
		final Combo unitCombo = new Combo(channelDefinitionComposite, SWT.BORDER | SWT.READ_ONLY);		
		gd = new GridData();
		gd.widthHint = 40;
		unitCombo.setLayoutData(gd);
		unitCombo.setEnabled(false);
		unitCombo.setVisibleItemCount(20);
		unitComboList.add(index, unitCombo);
		unitCombo.moveBelow(nodeCombo);
		
		final Combo moduleCombo = new Combo(channelDefinitionComposite, SWT.BORDER | SWT.READ_ONLY);		
		gd = new GridData();
		gd.widthHint = 100;
		moduleCombo.setLayoutData(gd);
		moduleCombo.setEnabled(false);
		moduleCombo.setVisibleItemCount(20);
		moduleComboList.add(index, moduleCombo);
		moduleCombo.moveBelow(unitCombo);
		
		final Combo portCombo = new Combo(channelDefinitionComposite, SWT.BORDER | SWT.READ_ONLY);		
		gd = new GridData();
		gd.widthHint = 60;
		portCombo.setLayoutData(gd);
		portCombo.setEnabled(false);
		portCombo.setVisibleItemCount(24);
		portComboList.add(index, portCombo);
		portCombo.moveBelow(moduleCombo);
		
		final Text noteText = new Text(channelDefinitionComposite, SWT.MULTI | SWT.BORDER );
		gd = new GridData();
		gd.widthHint = 170;
		gd.heightHint = 40;
		noteText.setLayoutData(gd);
		noteTextList.add(index, noteText);
		noteText.moveBelow(portCombo);
		noteText.setEnabled(edit);
		
		final Button btAfter = new Button(channelDefinitionComposite, SWT.PUSH);
		btAfter.setText(al.bundle.getString("info.txt1137"));
		btAfter.setLayoutData(new GridData());
		btAfter.moveBelow(noteText);
		btAfter.setEnabled(edit);
		
		final Button btSwap = new Button(channelDefinitionComposite, SWT.PUSH);
		btSwap.setText(al.bundle.getString("info.txt1209"));
		btSwap.setLayoutData(new GridData());
		btSwap.moveBelow(btAfter);
		swapButtonList.add(index, btSwap);
		
		// All swap buttons are reset, and then the last row's button is disabled, because swapping
		// exchanges a row with the next one and the last row has none.
		btSwap.setEnabled(edit);
		for( Button bt : swapButtonList ) bt.setEnabled(edit);
		swapButtonList.get(swapButtonList.size()-1).setEnabled(false);
		
		final Button btDel = new Button(channelDefinitionComposite, SWT.PUSH);
		btDel.setText(al.bundle.getString("main.menu.del"));
		btDel.setLayoutData(new GridData());
		btDel.moveBelow(btSwap);
		btDel.setEnabled(edit);
		delButtonList.add(index, btDel);
		
		/* *************** Buttons enable/disable ***************  */
		if( delButtonList.size() != 1 ){
			for( Button bt : delButtonList ) bt.setEnabled(edit);
		}else delButtonList.get(0).setEnabled(false);
		
		/* *************** Update labels ***************  */
		for( int nodeIndex=0; nodeIndex < connectionNoLabelList.size(); nodeIndex++) connectionNoLabelList.get(nodeIndex).setText(String.valueOf(nodeIndex+1));
		// Numbers are rewritten from list order, so a row inserted at index 1 becomes "2" and the
		// rows after it shift by one. showControl then scrolls the new row into view.
		channelDefinitionComposite.pack();
		sc.showControl(btAfter);
			
		/* *************** Listeners ***************  */
		deviceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new device invalidates every dependent choice, so all four lower combos are
				// cleared and disabled before being refilled.
				nodeCombo.removeAll();
				nodeCombo.setEnabled(false);
				unitCombo.removeAll();
				unitCombo.setEnabled(false);
				moduleCombo.removeAll();
				moduleCombo.setEnabled(false);
				portCombo.removeAll();
				portCombo.setEnabled(false);
				
				try{
					// For switch and SNMP types the modules come straight from the device, as
					// "slot (art)" items sorted by slot number, for example "3 (X)". LMMP devices
					// instead go through node and then unit first.
					if( deviceCombo.getSelectionIndex() > 1 ){
						String ip = deviceCombo.getText().substring(0, deviceCombo.getText().indexOf(":")).replaceAll(" ", "");
						DeviceObject device = (DevicesList.getDevicesListInstance().containsDevice(ip)) ? DevicesList.getDevicesListInstance().getDeviceObject(ip) : null;
						if( device != null ){
							if( device.getDeviceType() == DeviceTypeAndStatus.SNMP_2 ||
								device.getDeviceType() == DeviceTypeAndStatus.SNMP_3 ||
								device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 ||
								device.getDeviceType() == DeviceTypeAndStatus.SNMP_28 ||
								device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL ||
								device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT ||
								device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU ||
								device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ||
								device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU ||
								device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP ||
								device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
							){
								HashMap<Integer, String> modules = device.getModulesList();
								if( modules != null && modules.size() > 0 ){
									Object[] keys = modules.keySet().toArray();
									Arrays.sort(keys);
									for( Object key : keys ){
										int slotNo = (Integer) key;
										moduleCombo.add(slotNo+" ("+modules.get(slotNo)+")");
									}
									moduleCombo.select(0);
									moduleCombo.setEnabled(edit);
									// select() does not raise a selection event in SWT, so the
									// event is fired by hand to run the next step of the cascade,
									// here filling the ports.
									moduleCombo.notifyListeners(SWT.Selection, null);
								}
							}else if( device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ){
								Iterator<Integer> nodeIds = device.getLmmpDeviceNodeIds();
								if( nodeIds != null ){
									while( nodeIds.hasNext() ) nodeCombo.add(nodeIds.next()+"");
									nodeCombo.select(0);
									nodeCombo.setEnabled(true);
									// Fires the node listener, which fills the units of the first
									// node and, through the unit listener, the modules.
									nodeCombo.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}catch (Exception e2) {
					// the dependent combos simply stay empty
				}
			}
		});
		
		nodeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unitCombo.removeAll();
				unitCombo.setEnabled(false);
				moduleCombo.removeAll();
				moduleCombo.setEnabled(false);
				portCombo.removeAll();
				portCombo.setEnabled(false);
				
				try{
					// The IP is parsed again from the device combo text, so this listener works
					// only after a real "ip : name" item is selected; otherwise substring throws
					// and the exception is logged.
					String ip = deviceCombo.getText().substring(0, deviceCombo.getText().indexOf(":")).replaceAll(" ", "");
					DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
					if( device != null ){
						if( device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ){
							String nodeId = nodeCombo.getText();
							// Node and unit texts must be integers; a non-numeric text throws
							// NumberFormatException, which the catch below logs.
							int nodeIdInt = Integer.parseInt(nodeId);
							Iterator<Integer> unitIds = device.getLmmpDeviceUnitIds(nodeIdInt);
							if( unitIds != null ){
								while( unitIds.hasNext() ) unitCombo.add(unitIds.next()+"");
								unitCombo.select(0);
								unitCombo.setEnabled(true);
								unitCombo.notifyListeners(SWT.Selection, null);
							}
						}
					}
				} catch (Exception e2) {
					NmpLogManager.getLogManager().debugLog(e2);
				}
				
			}
		});
		
		unitCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moduleCombo.removeAll();
				moduleCombo.setEnabled(false);
				portCombo.removeAll();
				portCombo.setEnabled(false);
				
				try{
					String ip = deviceCombo.getText().substring(0, deviceCombo.getText().indexOf(":")).replaceAll(" ", "");
					DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
					if( device != null ){
						if( device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ){
							String nodeId = nodeCombo.getText();
							int nodeIdInt = Integer.parseInt(nodeId);
							String unitId = unitCombo.getText();
							int unitIdInt = Integer.parseInt(unitId);
							// LMMP modules are looked up per node and unit, and are listed in the
							// same "slot (art)" form as other devices.
							HashMap<Integer, String> modulesList = device.getLmmpDeviceModulesList(nodeIdInt, unitIdInt);
							if( modulesList != null && modulesList.size() > 0 ){
								Object[] keys = modulesList.keySet().toArray();
								Arrays.sort(keys);
								for( Object key : keys ){
									int slotNo = (Integer) key;
									moduleCombo.add(slotNo+" ("+modulesList.get(slotNo)+")");
								}
								moduleCombo.select(0);
								moduleCombo.setEnabled(true);
								moduleCombo.notifyListeners(SWT.Selection, null);
							}
						}
					}
				} catch (Exception e2) {
					NmpLogManager.getLogManager().debugLog(e2);
				}				
			}
		});
		
		moduleCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				portCombo.removeAll();
				portCombo.setEnabled(false);

				try{					
					String ip = deviceCombo.getText().substring(0, deviceCombo.getText().indexOf(":")).replaceAll(" ", "");
					DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ip);
					// The module art is the text between the parentheses, so "3 (X)" yields "X".
					// Ports are looked up by art alone, not by slot.
					String artNo = moduleCombo.getText().substring(moduleCombo.getText().indexOf("(")+1, moduleCombo.getText().indexOf(")"));
					if( device != null ){
						String[] ports = device.getModulePorts(artNo);
						if( ports != null && ports.length > 0 ){
							// A port's position in this combo is what the save code stores as the
							// port number, and the restore code selects it by that same position.
							portCombo.setItems(ports);
							portCombo.select(0);
							portCombo.setEnabled(edit);
						}
					}
				}catch (Exception e2) {
					NmpLogManager.getLogManager().debugLog(e2);
				}
			}
		});
		
		btAfter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The row position is looked up at click time with indexOf, because earlier
				// inserts, swaps or deletes may have moved this row. The new row is anchored under
				// this row's delete button.
				createConnectionRow(btDel, connectionNoLabelList.indexOf(l)+1, null, edit);
			}
		});
		
		btSwap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moves this row's ten controls after the next row's delete button, so the two
				// rows trade places on screen, and then swaps the matching list entries. Only
				// valid when a next row exists, which the disabled swap button on the last row
				// ensures; otherwise get(currentIndex+1) throws.
				int currentIndex = connectionNoLabelList.indexOf(l);
				Button next_btDel = delButtonList.get(currentIndex+1);
				
				l.moveBelow(next_btDel);
				deviceCombo.moveBelow(l);
				nodeCombo.moveBelow(deviceCombo);
				unitCombo.moveBelow(nodeCombo);
				moduleCombo.moveBelow(unitCombo);
				portCombo.moveBelow(moduleCombo);
				noteText.moveBelow(portCombo);
				btAfter.moveBelow(noteText);
				btSwap.moveBelow(btAfter);
				btDel.moveBelow(btSwap);
				
				Collections.swap(connectionNoLabelList, currentIndex, currentIndex+1);
				Collections.swap(deviceComboList, currentIndex, currentIndex+1);
				Collections.swap(nodeComboList, currentIndex, currentIndex+1);
				Collections.swap(unitComboList, currentIndex, currentIndex+1);
				Collections.swap(moduleComboList, currentIndex, currentIndex+1);
				Collections.swap(portComboList, currentIndex, currentIndex+1);
				Collections.swap(noteTextList, currentIndex, currentIndex+1);
				Collections.swap(swapButtonList, currentIndex, currentIndex+1);
				Collections.swap(delButtonList, currentIndex, currentIndex+1);
				
				// layout() applies the new child order to the grid before pack() resizes the
				// content.
				channelDefinitionComposite.layout();
				channelDefinitionComposite.pack();
				
				for( int i=0; i<connectionNoLabelList.size(); i++ ) connectionNoLabelList.get(i).setText(String.valueOf(i+1));
				
				if( delButtonList.size() == 1 ) delButtonList.get(0).setEnabled(false);
				for( Button bt : swapButtonList ) bt.setEnabled(edit);
				swapButtonList.get(swapButtonList.size()-1).setEnabled(false);
			}
		});
		
		btDel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Widgets are removed from their lists by identity and then disposed, which closes
				// the gap in every list at once. The insert-after button is kept in no list, so it
				// is only disposed.
				connectionNoLabelList.remove(l);
				l.dispose();
				
				deviceComboList.remove(deviceCombo);
				deviceCombo.dispose();
				nodeComboList.remove(nodeCombo);
				nodeCombo.dispose();
				unitComboList.remove(unitCombo);
				unitCombo.dispose();
				moduleComboList.remove(moduleCombo);
				moduleCombo.dispose();
				portComboList.remove(portCombo);
				portCombo.dispose();
				noteTextList.remove(noteText);
				noteText.dispose();
				
				btAfter.dispose();
				
				swapButtonList.remove(btSwap);
				btSwap.dispose();
				delButtonList.remove(btDel);
				btDel.dispose();
				
				channelDefinitionComposite.pack();
				
				for( int i=0; i<connectionNoLabelList.size(); i++ ) connectionNoLabelList.get(i).setText(String.valueOf(i+1));
				
				// Re-checks the one-row rule and moves the disabled swap button to whichever row
				// is now last. Indexing the last swap button needs at least one row, which the
				// disabled lone delete button guarantees.
				if( delButtonList.size() == 1 ) delButtonList.get(0).setEnabled(false);
				for( Button bt : swapButtonList ) bt.setEnabled(edit);
				swapButtonList.get(swapButtonList.size()-1).setEnabled(false);
			}
		});
		
		// Restores a stored connection by walking the same cascade the user would follow: select a
		// value, fire its listener to fill the next combo, then look for the stored value there.
		// When a stored value is not offered, that combo is replaced by the stored value alone and
		// locked, so the connection still shows as saved.
		if( connection != null ){
			noteText.setText( (connection.getNote() != null) ? connection.getNote() : "" );  //$NON-NLS-1$
			if( !connection.isThirdPartyDevice() && connection.isActiveDevice() && connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()) != null ){
				int i = deviceCombo.indexOf(connection.getDeviceIp()+" : "+DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceName()); 
				// The device is not offered when its type is not in the list. Two blank items keep
				// the stored device at index 2, so the "above 1 means device" rule still holds for
				// the save code.
				if( i == -1 ) {
					deviceCombo.removeAll();
					deviceCombo.add("");
					deviceCombo.add("");
					deviceCombo.add(connection.getDeviceIp()+" : "+DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceName());
					deviceCombo.select(2);
					deviceCombo.setEnabled(false);
				}else {
					deviceCombo.select(i);
					deviceCombo.notifyListeners(SWT.Selection, null);
				}
				
				// For a non-LMMP device the node combo stays empty, so a stored node of -1 ends up
				// as a single locked item "-1", which the save code parses back to -1; the unit
				// combo behaves the same way.
				i = nodeCombo.indexOf(connection.getNodeNo()+"");
				if( i == -1 ) {
					nodeCombo.removeAll();
					nodeCombo.add(connection.getNodeNo()+"");
					nodeCombo.select(0);
					nodeCombo.setEnabled(false);
				}else {
					nodeCombo.select(i);
					nodeCombo.notifyListeners(SWT.Selection, null);
				}
				
				i = unitCombo.indexOf(connection.getUnitNo()+"");
				if( i == -1 ) {
					unitCombo.removeAll();
					unitCombo.add(connection.getUnitNo()+"");
					unitCombo.select(0);
					unitCombo.setEnabled(false);
				}else {
					unitCombo.select(i);
					unitCombo.notifyListeners(SWT.Selection, null);
				}
				
				i = moduleCombo.indexOf(connection.getModuleNo()+" ("+connection.getModuleArt()+")");
				// When the module is not offered, the port combo is locked as well, holding the
				// stored port number as its only item. The save code reads that text instead of
				// the selection index when the module combo is disabled.
				if( i == -1 ) {
					moduleCombo.removeAll();
					moduleCombo.add(connection.getModuleNo()+" ("+connection.getModuleArt()+")");
					moduleCombo.select(0);
					moduleCombo.setEnabled(false);
					portCombo.removeAll();
					portCombo.add(connection.getPortNo()+"");
					portCombo.select(0);
					portCombo.setEnabled(false);
				}else {
					moduleCombo.select(i);
					moduleCombo.notifyListeners(SWT.Selection, null);
					// The stored port number is used directly as the item index, which matches how
					// the save code derives it from getSelectionIndex.
					i = connection.getPortNo();
	 				portCombo.select(i);
				}
			}else if( !connection.isActiveDevice() && !connection.isThirdPartyDevice() ){   		   
				deviceCombo.select(0);
			}else if( connection.isActiveDevice() && connection.isThirdPartyDevice() ){
				deviceCombo.select(1);
			}else{
				deviceCombo.select(0);
			}
		}
		
		// Returned so the caller can place a following row directly after this one.
		return btDel;	
	}

	/**
	 * Reads all rows into new ChannelConnection objects first and applies them only if every row
	 * parses, so a failure returns null and leaves an edited channel unchanged. For a new channel
	 * the object is created up front but added to the logic tree only on success.
	 */
	private Channel saveChannelDefinition(Channel editedChannel){
		boolean status = true;
		Channel channel = (editedChannel == null) ? DevicesList.getDevicesListInstance().getLogicTree().new Channel(channelShortName.getText(), channelDetailedDescription.getText()) : editedChannel ;
		ArrayList<ChannelConnection> connections = new ArrayList<ChannelConnection>();
		for( int i=0; i<deviceComboList.size(); i++ ){
			String deviceIp = null;
			// -1 and null stand for parts a row does not have; rows with item 0 or 1 selected keep
			// these defaults.
			int nodeNo = -1;
			int unitNo = -1;
			int moduleNo = -1;
			String moduleArt = null;
			int portNo = -1;
			boolean active = true;
			boolean thirdParty = false;
			ArrayList<String> oids = null;
			
			try{
                // For a module text such as "3 (X)", the slot is "3 " with blanks removed, giving
                // 3, and the art is "X". An empty module combo has no "(", so substring(0, -1)
                // throws and the whole save is aborted.
                if( deviceComboList.get(i).getSelectionIndex() > 1){
                    deviceIp = deviceComboList.get(i).getText().substring(0, deviceComboList.get(i).getText().indexOf(":")).replaceAll(" ", "");
                    nodeNo = (!nodeComboList.get(i).getText().isEmpty()) ? Integer.parseInt(nodeComboList.get(i).getText()) : -1;
                    unitNo = (!unitComboList.get(i).getText().isEmpty()) ? Integer.parseInt(unitComboList.get(i).getText()) : -1;
                    moduleNo = Integer.parseInt(moduleComboList.get(i).getText().substring(0, moduleComboList.get(i).getText().indexOf("(")).replaceAll(" ", ""));
                    moduleArt = moduleComboList.get(i).getText().substring(moduleComboList.get(i).getText().indexOf("(")+1, moduleComboList.get(i).getText().indexOf(")"));
                    // A locked module row holds the stored port number as its only item.
                    portNo = (moduleComboList.get(i).isEnabled()) ? portComboList.get(i).getSelectionIndex() : Integer.parseInt(portComboList.get(i).getText());
                    active = true;
                    // The device's monitor parameters for this module and port supply the
                    // monitored objects; only the map values are kept, and a null map leaves oids
                    // null.
                    DeviceObject dev = DevicesList.getDevicesListInstance().getDeviceObject(deviceIp);
                    if( dev != null ){
                    	HashMap<String, String> oidList = dev.getModulePortMonitorParameters(moduleArt, moduleNo, portNo);
                    	if( oidList != null){
                    		oids = new ArrayList<String>();
                    		oids.addAll(oidList.values());
                    	}
                    }
                    // An LMMP module whose art is "PASSIVE" is saved as an inactive connection
                    // even though a device is selected.
                    if( dev != null && dev.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && moduleArt.equals("PASSIVE"))	active = false;
                	
                }else if( deviceComboList.get(i).getSelectionIndex() == 0 ){
                    active = false;
                    thirdParty = false;
                }else if( deviceComboList.get(i).getSelectionIndex() == 1 ){
                   active = true;
                   thirdParty = true;
                }
				
				ChannelConnection connection = DevicesList.getDevicesListInstance().getLogicTree().new ChannelConnection(deviceIp, nodeNo, unitNo, moduleNo, moduleArt, portNo, noteTextList.get(i).getText(), active, thirdParty);
				connection.setMonitoredObjects(oids);
				connections.add(connection);
			}catch (Exception e) {
				// The first failing row stops the loop, and status false makes the method return
				// null.
				NmpLogManager.getLogManager().debugLog(e);
				status = false;
				break;
			}
		}
		
		if( status ){
			// An edited channel is emptied and renamed only here, after every row has been read,
			// so a failed save never leaves it half updated.
			if( editedChannel != null ){
				editedChannel.clearConnections();
				editedChannel.setChannelName(channelShortName.getText());
				editedChannel.setChannelDescription(channelDetailedDescription.getText());
			}
			for( ChannelConnection c : connections ) channel.addConection(c);
			// Only a new channel is registered with the logic tree; an edited one is already
			// there.
			if( editedChannel == null ){
				DevicesList.getDevicesListInstance().getLogicTree().addChannel(channel);
			}
			return channel;
		}else return null;
	}
}
