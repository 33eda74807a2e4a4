package com.selvevio.gui;
import com.selvevio.device.converter.ConverterCTabInfo;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MCTabInfo;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskCTabInfo;
import com.selvevio.device.expertLineSwitches.SwitchExpertCTabInfo;
import com.selvevio.device.fisecFm100.FisecFm100CTabInfo;
import com.selvevio.device.ipMux.IpMuxCTabInfo;
import com.selvevio.device.jsonApiSwitches.jsonGui.JsonGui_SwitchCTabInfo;
import com.selvevio.device.modbus.ModBusDeviceCTabInfo;
import com.selvevio.device.modular10GSystem.Modular10GSystemCTabInfo;
import com.selvevio.device.modular3Switch.Modular3SwitchCTabInfo;
import com.selvevio.device.msSwitches.SwitchCTabInfo;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.device.oem_switch_MS400834M.status.MS400834M_StatusPanelFactory;
import com.selvevio.device.raman.RamanCTabInfo;
import com.selvevio.device.scalance.status.ScalanceCTabInfo;
import com.selvevio.device.smartIoModule.SmartIoCTabInfo;
import com.selvevio.device.switch_MS653410MX.status.MS653410MX_StatusPanelFactory;
import com.selvevio.device.switch_UTEPO.status.Utepo_StatusPanelFactory;
import com.selvevio.device.teraMileChassis.TeraMileSystemCTabInfo;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Builds the device status text tabs. glanw must be set before createTextTabs is called: it is
 * used without a null check, while a missing or disposed backTextComposite only makes the call
 * return early.
 */
public class GuiApplicationMain {
	
	public GuiLogicAndAdditionalWindows glanw=null;
	public Composite backTextComposite=null;
	
	

	/**
	 * Creates the tabs with textual information for the given device or, without a device, for the tree selection.
	 * The previously selected tab is selected again if a tab with the same text exists.
	 */
	public void createTextTabs(DeviceObject device,int nodeId,int rackId,int slotId,int moduleType) {

		// Nothing is rebuilt unless the device status part is selected, so the tabs from an
		// earlier call stay as they were.
		if(!NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().isPartSelected("brivano.part.deviceStatus")) {return;}
		if(backTextComposite==null||backTextComposite.isDisposed()) {return;}
		
		// Holds the text of the previously selected tab. An empty string means there is nothing to
		// restore, and the first tab is selected further down.
		String list="";
		if(glanw.cTabFolderText!=null&&!glanw.cTabFolderText.isDisposed()) {
			// The text is kept only when the old folder had more than one tab. With a single tab,
			// list stays empty and the new folder simply starts on tab 0.
			list=(glanw.cTabFolderText.getSelection()!=null&&glanw.cTabFolderText.getItemCount()>1&&!glanw.cTabFolderText.getSelection().isDisposed())?glanw.cTabFolderText.getSelection().getText():"";
			// The selected text must be read before this dispose, because the old items are gone
			// afterwards. Every call replaces the whole folder with a new one.
			glanw.cTabFolderText.dispose();
		}

		glanw.cTabFolderText = new CTabFolder(backTextComposite, SWT.BORDER);
		glanw.cTabFolderText.setSimple(true);
		if(glanw.textInfoFont!=null) {glanw.cTabFolderText.setFont(glanw.textInfoFont);}
		glanw.cTabFolderText.setSelectionForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));

		// The folder stays hidden while tabs are added and the selection is restored, and is shown
		// only at the end. The partly built state is never drawn.
		glanw.cTabFolderText.setVisible(false);
		CTabItem generalInfoTabItem;
		
		// With no device and nothing selected in the tree, a single group info tab is built for a
		// null node.
		if(device==null&&DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==0){
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			createSelectedGroupInfo(generalInfoTabItem,null);

		}
		else if(device==null&&DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1){
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			DevicesLogicTree.TreeNode tn=(DevicesLogicTree.TreeNode) DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node");
			// Device nodes are passed on as null, so createSelectedGroupInfo only ever gets a
			// group node or null.
			tn=tn!=null&&!tn.isDevice()?tn:null;
			createSelectedGroupInfo(generalInfoTabItem,tn);
		}
		else if(device!=null&&device.getDeviceType()!=-1){

			// Device types that match none of the branches below create no tabs at all. A null
			// device with several tree items selected, or a device of type -1, goes to the final
			// else branch instead.
			if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_2||device.getDeviceType()==DeviceTypeAndStatus.SNMP_3||device.getDeviceType()==DeviceTypeAndStatus.SNMP_14||device.getDeviceType()==DeviceTypeAndStatus.SNMP_28){
				//create the general Device info table for Selvevio SNMP device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				//create the Module table for Selvevio SNMP device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt3"));
				// The tab is always created, but its table is filled only when SNMP data is
				// present. Without that data the tab stays empty. The same rule applies to every
				// table tab below.
				if(device.getDeviceHashMapDataSNMP()!=null) {createDeviceModulesTableSelvevioSnmp(device,generalInfoTabItem);}

				
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_12_NEW||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_12_OLD||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_24_NEW||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_24_OLD||device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_12_NEW||device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_24_NEW){

				new ConverterCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.IP_MUX_1||device.getDeviceType()==DeviceTypeAndStatus.IP_MUX_4){
				
								
				new IpMuxCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SMART_IO_MODULE){
				
				
				
				new SmartIoCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.FISEC_FM_100){				
				
				
				new FisecFm100CTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_2||device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_4
					||device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_8){
				//create the general Device info table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				

				//create the Uplink table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt274"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxUplinkTable(device,generalInfoTabItem);}
				
				//create the Ethernet table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt275"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxEthernetTable(device,generalInfoTabItem);}

				//create the E1/T1 table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt276"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxE1T1Table(device,generalInfoTabItem);}

				//create the Vlan table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText("Vlan");
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxVlanTable(device,generalInfoTabItem);}
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.GIGA10_SMALL||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_SMALL_8SLOT||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_6HU||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU||device.getDeviceType()==DeviceTypeAndStatus.GIGA100_1HU)
			{
				
				new Modular10GSystemCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			else if(device.getDeviceType()!=-1&&device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE){
				
				// This is the only handler that receives nodeId, rackId, slotId and moduleType.
				// The other branches ignore them.
				new TeraMileSystemCTabInfo().createTextInfo(device, nodeId, rackId, slotId, moduleType, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.RAMAN){				
				
				new RamanCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_NON_SELVEVIO){				
				
				new NonSelvevioDeviceCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
				
				new SwitchDeskCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
				
				new SwitchDeskMS453490MCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
				
				new MS400834M_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
				
				new MS653410MX_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
				
				new Utepo_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
  
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX){
				
				new SwitchExpertCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3){
				
				new Modular3SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==100){
				
				// Only the handlers for types 100 and 110 to 113 receive the remembered tab text.
				// They are passed the same value that the restore code below uses.
				new SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==110||device.getDeviceType()==111){
				
				new G6SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==112){
				
				new JsonGui_SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==113){
				
				new JsonGui_SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.MODBUS_DEVICE&&device instanceof ModBusDeviceObject){
				
				new ModBusDeviceCTabInfo().createTextInfo((ModBusDeviceObject) device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SCALANCE||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_4C_L3||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_8C_L3||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_4C||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_8C){
				
				new ScalanceCTabInfo().createTextInfo(device, glanw.cTabFolderText);
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.CWDM_8) {
				
				//create the general Device info table for Cwdm Device.. for the same tab uses the Selvevio Device Object..
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				
				//create the Port table for CWDM device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt745"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPortTable(device,generalInfoTabItem);}
				
				//create the Local Module table for CWDM device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt746"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLocalModuleTable(device,generalInfoTabItem);}

				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt747"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLineModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt748"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPowerModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt749"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLineIntTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt750"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPassiveModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt751"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmChProtTable(device,generalInfoTabItem);}

			}
					
		}
		else{
			
			//no usable device: only a single information tab...
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt8"));
		}
		
		// Restores the previous selection by matching tab text. The first tab with equal text
		// wins, and any later duplicates are ignored.
		CTabItem[] cti=glanw.cTabFolderText.getItems();
		
		if(cti!=null&&!list.equals("")){
			
			boolean loop=false;
			
			for(CTabItem c:cti){
				
				if(c.getText().equals(list)){
					
					if(c!=null&&glanw.cTabFolderText.indexOf(c)!=-1){
						
							// In SWT, setSelection does not send a Selection event. The event is
							// fired by hand so that listeners react as if the user had picked this
							// tab.
							glanw.cTabFolderText.setSelection(c);
							Event e = new Event();
					        e.item =c;
					        
					        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
					        loop=true;
						}
					break;
					}
				}
			
			// If the remembered text is not found among the new tabs, the first tab is selected
			// instead.
			if(!loop) {
				
				// If the folder has no tabs, CTabFolder ignores index 0. getSelection then returns
				// null, and listeners receive an event whose item is null.
				glanw.cTabFolderText.setSelection(0);
				Event e = new Event();
		        e.item = glanw.cTabFolderText.getSelection();
		        
		        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
				
			}
		
		}
		
		
		
		else if(cti!=null&&list.equals("")){
			
				
				// No remembered text, so the first tab is selected. The event is fired by hand for
				// the same reason as above.
				glanw.cTabFolderText.setSelection(0);
				Event e = new Event();
		        e.item = glanw.cTabFolderText.getSelection();
		        
		        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
				
			
		
		}

		glanw.cTabFolderText.setVisible(true);
		
		// The new folder is a fresh child of backTextComposite, so a layout is needed for it to be
		// sized and placed.
		backTextComposite.layout();
	}
	








}
