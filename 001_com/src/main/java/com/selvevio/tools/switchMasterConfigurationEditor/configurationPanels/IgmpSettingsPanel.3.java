/*
 * Keeps the SWT controls for IGMP and MLD snooping in step with a device's "J" data frame.
 * reloadPanel stores the master device and the shared change map. savePanel then records which
 * marked rows changed in that map, and copies every control's value into the device as "1"/"0"
 * flags or raw text. MLD values are written only when frame "L" reports SF2_17 as "1", and querier
 * values only when NOUQ parses to a positive count. A private reset routine puts the same controls
 * back to fixed defaults.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

// Settings panel for IGMP and MLD snooping: resets the controls to their defaults,
// records the pending changes per panel and writes the current values to the master device.
public class IgmpSettingsPanel implements SettingsPanel{

	
	/**
	 * Device that saving writes to and that the reset routine reads the querier count from; null
	 * until reloadPanel sets it.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Shared change record keyed by panel name, then frame id (FID), then key id (KID). A key
	 * mapped to true marks a pending change, and an absent key means none. The caller owns the map
	 * and hands it in through reloadPanel.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	/**
	 * Top-level key under which saveChangesMap files this panel's changes.
	 */
	private String panelName = null;
	/**
	 * Marker buttons carrying "FID" (String) and "KID" (String[]) widget data; their selection
	 * state is what saveChangesMap records, as with every select* array below.
	 */
	private Button btChangeAdditional[] = null;
	private Button selectRowIgmpEnElement[] = null;
	private Button selectRowIgmpPortElement[] = null;
	private Button selectRowMldEnElement[] = null;
	private Button selectRowMldPortElement[] = null;
	private Button selectQuerierModeElement[] = null;
	private Button selectQuerierRobustElement[] = null;
	private Button selectQuerierVIDElement[] = null;
	private Button selectQuerierIntElement[] = null;
	private Button selectQuerierResElement[] = null;
	private Button selectQuerierIPv4Element[] = null;


	private Button btIgmpEn = null;
	private Button btIgmpFle = null;
	private Button btIgmpRepAgr = null;
	private Button btIgmpFlooding = null;
	private Button btIgmpMultiCastRouter = null;
	private Button btIgmpByQuery = null;
	private Button btMldEn = null;
	private Button btMldFle = null;
	private Button btMldRepAgr = null;
	private Button btMldFlooding = null;
	private Button btMldMultiCastRouter = null;
	private Button btMldByQuery = null;
	private Text txtGroupLimit = null;
	/**
	 * Per-port controls indexed from 0; port i is written under keys ending in i+1, so index 0
	 * becomes "PEM1". Each static router array must be at least as long as its matching enable
	 * array.
	 */
	private Button btPortIgmpEn[] = null;
	private Button btPortIgmpStaticRtP[] = null;
	private Button btPortMldEn[] = null;
	private Button btPortMldStaticRtP[] = null;

	private Text txtGrpMemInt = null;
	private Text txtMaxResTim = null;
	private Text txtLastMemQuer = null;
	private Text txtNeighDeadInt = null;
	private Text txtByQueryAgTim = null;
	private Button btQuerierEn = null;
	/**
	 * Per-querier controls indexed from 0; each array must hold at least as many entries as the
	 * NOUQ count read from the device, or the querier loops run past its end.
	 */
	private Combo querierMode[] = null;
	private Combo querierRobust[] = null;
	private Text querierVid[] = null;
	private Text querierInterval[] = null;
	private Text querierResponse[] = null;
	private Text querierIpv4[] = null;

	
	
	
	/**
	 * Resets every control to its default: flags unchecked, text fields to fixed numbers, combos
	 * to their first item. portCount bounds the per-port loops and must not exceed the length of
	 * any port array. The querier count comes from the masterDevice field, so reloadPanel has to
	 * run first.
	 */
	private void clearConfigurationData(DeviceObject theCurrentDevice, int portCount){
		
		btIgmpEn.setSelection(false);
		btIgmpFle.setSelection(false);
		btIgmpRepAgr.setSelection(false);
		btIgmpFlooding.setSelection(false);
		btIgmpMultiCastRouter.setSelection(false);
		btIgmpByQuery.setSelection(false);
		btMldEn.setSelection(false);
		btMldFle.setSelection(false);
		btMldRepAgr.setSelection(false);
		btMldFlooding.setSelection(false);
		btMldMultiCastRouter.setSelection(false);
		btMldByQuery.setSelection(false);
		// Default group limit; the timer fields below get their defaults the same way, as text.
		txtGroupLimit.setText("10");
		for (int i = 0; i < portCount; i++){
			btPortIgmpEn[i].setSelection(false);
		}
		for (int i = 0; i < portCount; i++){
			btPortIgmpStaticRtP[i].setSelection(false);
			// The enable flag for this port was cleared just above, so this branch is taken for
			// every port, and each static router box ends up unchecked and disabled.
			if (btPortIgmpEn[i].getSelection() == false){
				btPortIgmpStaticRtP[i].setSelection(false);
				btPortIgmpStaticRtP[i].setEnabled(false);
			}
		}
		for (int i = 0; i < portCount; i++){
			btPortMldEn[i].setSelection(false);
		}
		for (int i = 0; i < portCount; i++){
			btPortMldStaticRtP[i].setSelection(false);
			// Same rule as for IGMP: a static router box is disabled while the port's MLD enable
			// is off.
			if (btPortMldEn[i].getSelection() == false){
				btPortMldStaticRtP[i].setSelection(false);
				btPortMldStaticRtP[i].setEnabled(false);
			}
		}
		
		txtGrpMemInt.setText("200");
		txtMaxResTim.setText("1");
		txtLastMemQuer.setText("1");
		txtNeighDeadInt.setText("12");
		txtByQueryAgTim.setText("200");
		// Stays 0 if NOUQ is missing or not an integer, because the exception is swallowed; a
		// value such as "2" resets two querier rows.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(masterDevice.getUdpData("J", "NOUQ"));
		}catch(Exception e){}
		// With a count of 0 the querier section, including the global querier flag, keeps whatever
		// it showed before.
		if (numOfQueriers  > 0){
			btQuerierEn.setSelection(false);
			for (int j = 0; j < numOfQueriers; j ++){
				querierMode[j].select(0);
				querierRobust[j].select(0);
				querierVid[j].setText("1");
				querierInterval[j].setText("100");
				querierResponse[j].setText("1");
				querierIpv4[j].setText("0.0.0.0");
			}
		}
		
	}


	/**
	 * Copies the selection state of each marker button into the change map under thePanelName. The
	 * parameters shadow the fields of the same names. Every array must be non-null, since the
	 * for-each loops would throw NullPointerException. The map is changed in place and nothing is
	 * returned.
	 */
	private void saveChangesMap(String thePanelName, 
										Button[] btChangeAdditional,
										Button[] selectRowIgmpEnElement,
										Button[] selectRowIgmpPortElement,
										Button[] selectRowMldEnElement,
										Button[] selectRowMldPortElement,
										Button[] selectQuerierModeElement,
										Button[] selectQuerierRobustElement,
										Button[] selectQuerierVIDElement,
										Button[] selectQuerierIntElement,
										Button[] selectQuerierResElement,
										Button[] selectQuerierIPv4Element,
										HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges
										){
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		// Get-or-create, so repeated saves reuse the same per-panel map rather than replacing it.
		if (masterConfigurationChanges.containsKey(thePanelName)){
			panelChanges = masterConfigurationChanges.get(thePanelName);
		}else{
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(thePanelName, panelChanges);
		}
		
		for (Button button : selectRowIgmpEnElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			// Buttons without both data entries, or with an empty KID array, are skipped and leave
			// the map untouched.
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				// Removing the button's keys first lets an unchecked button erase a change
				// recorded on an earlier save. A frame map emptied this way stays in panelChanges.
				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		
		for (Button button : selectRowIgmpPortElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}

		for (Button button : selectRowMldEnElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}

		for (Button button : selectRowMldPortElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}

		// The querier arrays follow the same remove-then-put rule; buttons sharing one FID all
		// update the same frame map.
		for (Button button : selectQuerierModeElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		for (Button button : selectQuerierRobustElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		for (Button button : selectQuerierVIDElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		for (Button button : selectQuerierIntElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		for (Button button : selectQuerierResElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}
		for (Button button : selectQuerierIPv4Element){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}

		// Processed last: if a button here shares an FID and KID with a button in an earlier
		// array, this button's selection decides the final entry.
		for (Button button : btChangeAdditional){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				// set changes in the actual Frame changes
				if (button.getSelection()){
					for (String key : kid)
							frameChanges.put(key, true);
				}
			}
		}

	}

	
	/**
	 * Writes each control's current value into frame "J" of theDevice. Checkboxes become "1" when
	 * checked and "0" otherwise, and text fields are copied unchanged with no range or format
	 * check. Keys are written in a fixed order, so a later key never depends on an earlier one.
	 */
	private void saveConfiguration(DeviceObject theDevice){
		String setData = (btIgmpEn.getSelection())?"1":"0";
		theDevice.setDeviceUdpData("J", "GF0", setData);
		setData = (btIgmpFle.getSelection())?"1":"0";
		theDevice.setDeviceUdpData("J", "GF1", setData);
		setData = (btIgmpRepAgr.getSelection())?"1":"0";
		theDevice.setDeviceUdpData("J", "GF3", setData);
		setData = (btIgmpFlooding.getSelection())?"1":"0";
		theDevice.setDeviceUdpData("J", "GF2", setData);
		// Inverted mapping: a checked multicast router box writes "0" and an unchecked one writes
		// "1".
		setData = (btIgmpMultiCastRouter.getSelection())?"0":"1";
		theDevice.setDeviceUdpData("J", "GF4", setData);
		// MLD global flags are written only when frame "L" exists and its SF2_17 entry is exactly
		// "1"; otherwise the existing MLDGF values on the device are left as they were.
		if (	theDevice.checkDeviceUdpDataFrame("L") &&
				theDevice.getUdpData("L", "SF2_17").equals("1")
				){
			setData = (btMldEn.getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "MLDGF0", setData);
			setData = (btMldFle.getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "MLDGF1", setData);
			setData = (btMldRepAgr.getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "MLDGF3", setData);
			setData = (btMldFlooding.getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "MLDGF2", setData);
			setData = (btMldMultiCastRouter.getSelection())?"0":"1";
			theDevice.setDeviceUdpData("J", "MLDGF4", setData);
		}
		// The group limit text is stored as typed, so an empty or non-numeric entry reaches the
		// device unchanged.
		theDevice.setDeviceUdpData("J", "IGL", txtGroupLimit.getText());
		// Loop length comes from the IGMP enable array; the static router array is indexed with
		// the same i and must be at least as long.
		for (int i = 0; i < btPortIgmpEn.length; i++){
			setData = (btPortIgmpEn[i].getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "PEM" + (i+1), setData);
			setData = (btPortIgmpStaticRtP[i].getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "SRPM" + (i+1), setData);
		}
		// Same "L"/SF2_17 check as above, repeated for the per-port MLD keys MLDPEMn and MLDSRPMn.
		if (	theDevice.checkDeviceUdpDataFrame("L") &&
				theDevice.getUdpData("L", "SF2_17").equals("1")
			){
			for (int i = 0; i < btPortMldEn.length; i++){
				setData = (btPortMldEn[i].getSelection())?"1":"0";
				theDevice.setDeviceUdpData("J", "MLDPEM" + (i+1), setData);
				setData = (btPortMldStaticRtP[i].getSelection())?"1":"0";
				theDevice.setDeviceUdpData("J", "MLDSRPM" + (i+1), setData);
			}
		}
		theDevice.setDeviceUdpData("J", "GMI", txtGrpMemInt.getText());
		theDevice.setDeviceUdpData("J", "MRT", txtMaxResTim.getText());
		theDevice.setDeviceUdpData("J", "LMQT", txtLastMemQuer.getText());
		theDevice.setDeviceUdpData("J", "NDI", txtNeighDeadInt.getText());
		theDevice.setDeviceUdpData("J", "RATBQ", txtByQueryAgTim.getText());

		
		// Read again from theDevice rather than from masterDevice. A missing or unparsable NOUQ
		// leaves 0, and then no querier key, GF5 included, is written.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(theDevice.getUdpData("J", "NOUQ"));
		}catch(Exception e){}
		if (numOfQueriers  > 0){
			theDevice.setDeviceUdpData("J", "GF5", (btQuerierEn.getSelection())?"1":"0");
			for (int j = 0; j < numOfQueriers; j ++){
				// Combo.getSelectionIndex returns -1 when no item is selected, so QMn or QROBUSTn
				// can be written as "-1".
				theDevice.setDeviceUdpData("J", "QM" + (j+1), Integer.toString(querierMode[j].getSelectionIndex()));
				theDevice.setDeviceUdpData("J", "QROBUST" + (j+1), Integer.toString(querierRobust[j].getSelectionIndex()));
				theDevice.setDeviceUdpData("J", "QVID" + (j+1), querierVid[j].getText());
				theDevice.setDeviceUdpData("J", "QINT" + (j+1), querierInterval[j].getText());
				theDevice.setDeviceUdpData("J", "QRT" + (j+1), querierResponse[j].getText());
				theDevice.setDeviceUdpData("J", "QIPV4" + (j+1), querierIpv4[j].getText());
			}
		}
	}



	/**
	 * Records the change markers first and then pushes the values into masterDevice. Both steps
	 * use the state stored by reloadPanel, so calling this before reloadPanel throws
	 * NullPointerException from the null change map.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(  panelName, 
								btChangeAdditional,
								selectRowIgmpEnElement,
								selectRowIgmpPortElement,
								selectRowMldEnElement,
								selectRowMldPortElement,
								selectQuerierModeElement,
								selectQuerierRobustElement,
								selectQuerierVIDElement,
								selectQuerierIntElement,
								selectQuerierResElement,
								selectQuerierIPv4Element,
								masterConfigurationChanges );
								
		saveConfiguration(masterDevice);

	}


	/**
	 * Stores the device and change map used by later saves; it replaces the references only and
	 * does not touch any control.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

	
	

}
