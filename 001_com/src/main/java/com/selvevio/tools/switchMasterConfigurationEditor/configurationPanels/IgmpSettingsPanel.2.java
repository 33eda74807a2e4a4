/*
 * Loads IGMP and MLD switch settings into SWT widgets and restores which change-selection buttons
 * are checked. fillConfigurationData reads values from the device's "J" frame into checkboxes,
 * text fields and combos. The MLD parts are read only when the device has an "L" frame whose
 * SF2_17 equals "1". fillChangesMap re-checks buttons whose "FID"/"KID" data match true entries in
 * a nested change map, and anyChangesSelected reports whether any button in a set of arrays is
 * selected. The widget fields must be assigned before fillConfigurationData runs, and the per-port
 * and querier arrays must be long enough for the counts it reads.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields start null and are only read or written by the methods below, so they must be
 * assigned before those methods run or a NullPointerException follows.
 */
public class IgmpSettingsPanel implements SettingsPanel{

	private DeviceObject masterDevice=null;
	/**
	 * The map nests panel name, then frame id (a button's "FID"), then key (an entry of its
	 * "KID"), ending in a Boolean; fillChangesMap reads it in that order.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges=null;
	
	/**
	 * The two helper methods take parameters with these same names, which shadow the fields, so
	 * the helpers work only on the arrays passed to them.
	 */
	private Button[] selectRowIgmpEnElement = null;
	private Button[] selectRowIgmpPortElement = null;
	private Button[] selectRowMldEnElement = null;
	private Button[] selectRowMldPortElement = null;

	private Button[] selectQuerierModeElement = null;
	private Button[] selectQuerierRobustElement = null;
	private Button[] selectQuerierVIDElement = null;
	private Button[] selectQuerierIntElement = null;
	private Button[] selectQuerierResElement = null;
	private Button[] selectQuerierIPv4Element = null;

	private Button btIgmpEn=null;
	private Button btIgmpFle=null;
	private Button btIgmpRepAgr=null;
	private Button btIgmpFlooding=null;
	private Button btIgmpMultiCastRouter=null;
	private Button btIgmpByQuery=null;
	private Button btMldEn=null;
	private Button btMldFle=null;
	private Button btMldRepAgr=null;
	private Button btMldFlooding=null;
	private Button btMldMultiCastRouter=null;
	private Button btMldByQuery=null;
	private Text txtGroupLimit=null;
	/**
	 * Index i in each per-port array is port i+1, matching the 1-based key suffixes such as "PEM1"
	 * for index 0.
	 */
	private Button[] btPortIgmpEn=null;
	private Button[] btPortIgmpStaticRtP=null;
	private Button[] btPortMldEn=null;
	private Button[] btPortMldStaticRtP=null;
	private Text txtGrpMemInt=null;
	private Text txtMaxResTim=null;
	private Text txtLastMemQuer=null;
	private Text txtNeighDeadInt=null;
	private Text txtByQueryAgTim=null;
	private Button btQuerierEn=null;
	/**
	 * Index j in each querier array is querier j+1, matching key suffixes such as "QM1" for index
	 * 0.
	 */
	private Combo[] querierMode=null;
	private Combo[] querierRobust=null;
	private Text[] querierVid=null;
	private Text[] querierInterval=null;
	private Text[] querierResponse=null;
	private Text[] querierIpv4=null;
	
	/**
	 * Returns true as soon as any button in any of the eleven arrays is selected, scanning them in
	 * parameter order with btChangeAdd last. Empty arrays add nothing, so all-empty input returns
	 * false. A null array or a null element throws NullPointerException in the for-each. For
	 * example, if only the last button of btChangeAdd is selected, all ten earlier arrays are
	 * scanned fully before true is returned.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd, Button[] selectRowIgmpEnElement, 
			Button[] selectRowIgmpPortElement, Button[] selectRowMldEnElement, 
			Button[] selectRowMldPortElement, Button[] selectQuerierModeElement, Button[] selectQuerierRobustElement, 
			Button[] selectQuerierVIDElement, Button[] selectQuerierIntElement, Button[] selectQuerierResElement, Button[] selectQuerierIPv4Element) {
		boolean change=false;
		for(Button button:selectRowIgmpEnElement) {
			if(button.getSelection()) {
				change=true;
				break;
			}
		}
		// Each later group is skipped once a selection has been found, so the order affects only
		// how much is scanned, never the result.
		if(!change) {
			for(Button button:selectRowIgmpPortElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectRowMldEnElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectRowMldPortElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierModeElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierRobustElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierVIDElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierIntElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierResElement) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:selectQuerierIPv4Element) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		if(!change) {
			for(Button button:btChangeAdd) {
				if(button.getSelection()) {
					change=true;
					break;
				}
			}
		}
		return change;
	}
		
	/**
	 * For every button in every array, reads its "FID" string and "KID" string array. The button
	 * is checked when the panel's map holds that FID and any KID entry maps to true. Buttons
	 * lacking either datum, or with an empty KID, are skipped. Existing selections are never
	 * cleared.
	 */
	private void fillChangesMap(String panelName, Button[] btChangeAdd, Button[] selectRowIgmpEnElement, 
			Button[] selectRowIgmpPortElement, Button[] selectRowMldEnElement, 
			Button[] selectRowMldPortElement, Button[] selectQuerierModeElement, 
			Button[] selectQuerierRobustElement, Button[] selectQuerierVIDElement, 
			Button[] selectQuerierIntElement, Button[] selectQuerierResElement, Button[] selectQuerierIPv4Element, 
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges=null;
		// If panelName has no entry, or maps to null, panelChanges stays null and the whole method
		// does nothing.
		if(masterConfigurationChanges.containsKey(panelName))
			panelChanges= masterConfigurationChanges.get(panelName);
		if (panelChanges != null) {
			for(Button button:selectRowIgmpEnElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								// The stored Boolean is unboxed here, so a key mapped to null
								// throws NullPointerException; entries must be true or false.
								if(frameChanges.get(key)) {
									button.setSelection(true);
									// In SWT, setSelection does not raise a Selection event, so
									// the explicit notify makes the button's listeners run as if
									// it had been clicked. A button with KID {"A","B"} where both
									// map to true is notified twice.
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectRowIgmpPortElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectRowMldEnElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectRowMldPortElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierModeElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierRobustElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierVIDElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierIntElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierResElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for(Button button:selectQuerierIPv4Element) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			// btChangeAdd buttons are restored last, after all the row and querier groups, using
			// the same FID/KID matching.
			for(Button button:btChangeAdd) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				if(fid!=null&&kid!=null&&kid.length>0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only sets global and per-port checkboxes to true and never clears them, so it is meant for
	 * freshly built widgets; earlier selections would survive. Each value is compared with equals
	 * on the returned string, so getUdpData must return non-null for every key read.
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		if(device.getUdpData("J", "GF0").equals("1")) {
			btIgmpEn.setSelection(true);
		}
		if(device.getUdpData("J", "GF1").equals("1")) {
			btIgmpFle.setSelection(true);
		}
		if(device.getUdpData("J", "GF3").equals("1")) {
			btIgmpRepAgr.setSelection(true);
		}
		if(device.getUdpData("J", "GF2").equals("1")) {
			btIgmpFlooding.setSelection(true);
		}
		// GF4 chooses between two buttons: "0" checks the multicast-router button and "1" checks
		// the by-query button; any other value leaves both untouched.
		if(device.getUdpData("J", "GF4").equals("0")) {
			btIgmpMultiCastRouter.setSelection(true);
		}
		if(device.getUdpData("J", "GF4").equals("1")) {
			btIgmpByQuery.setSelection(true);
		}
		// MLD widgets are filled only when frame "L" exists and its SF2_17 is "1", although their
		// values are read from frame "J".
		if(device.checkDeviceUdpDataFrame("L")) {
			if(device.getUdpData("L", "SF2_17").equals("1")) {
				if(device.getUdpData("J", "MLDGF0").equals("1")) {
					btMldEn.setSelection(true);
				}
				if(device.getUdpData("J", "MLDGF1").equals("1")) {
					btMldFle.setSelection(true);
				}
				if(device.getUdpData("J", "MLDGF3").equals("1")) {
					btMldRepAgr.setSelection(true);
				}
				if(device.getUdpData("J", "MLDGF2").equals("1")) {
					btMldFlooding.setSelection(true);
				}
				if(device.getUdpData("J", "MLDGF4").equals("0")) {
					btMldMultiCastRouter.setSelection(true);
				}
				if(device.getUdpData("J", "MLDGF4").equals("1")) {
					btMldByQuery.setSelection(true);
				}
			}
		}
		// The group limit is copied as text with no parsing or range check.
		txtGroupLimit.setText(device.getUdpData("J", "IGL"));
		// The port loops assume each per-port array has at least portCount entries; otherwise
		// ArrayIndexOutOfBoundsException is thrown.
		for(int i=0; i<portCount; i++) {
			if(device.getUdpData("J", "PEM"+(i+1)).equals("1")) {
				btPortIgmpEn[i].setSelection(true);
			}
		}
		if(device.checkDeviceUdpDataFrame("L")) {
			if(device.getUdpData("L", "SF2_17").equals("1")) {
				for(int i=0; i<portCount; i++) {
					if(device.getUdpData("J", "MLDPEM"+(i+1)).equals("1")) {
						btPortMldEn[i].setSelection(true);
					}
				}
			}
		}
		// The static router checkbox is first set from SRPM, then forced off and disabled when the
		// port's IGMP enable is unchecked, so this loop must run after the PEM loop. For example,
		// SRPM3 "1" with PEM3 "0" leaves btPortIgmpStaticRtP[2] unselected and disabled.
		for(int i=0; i<portCount; i++) {
			if(device.getUdpData("J", "SRPM"+(i+1)).equals("1")) {
				btPortIgmpStaticRtP[i].setSelection(true);
			}
			if(!btPortIgmpEn[i].getSelection()) {
				btPortIgmpStaticRtP[i].setSelection(false);
				btPortIgmpStaticRtP[i].setEnabled(false);
			}
			else {
				btPortIgmpStaticRtP[i].setEnabled(true);
			}
			// The MLD static router checkbox follows the same rule using btPortMldEn, which the
			// earlier MLDPEM loop filled under the same frame check.
			if(device.checkDeviceUdpDataFrame("L")) {
				if(device.getUdpData("L", "SF2_17").equals("1")) {
					if(device.getUdpData("J", "MLDSRPM"+(i+1)).equals("1")) {
						btPortMldStaticRtP[i].setSelection(true);
					}
					if(!btPortMldEn[i].getSelection()) {
						btPortMldStaticRtP[i].setSelection(false);
						btPortMldStaticRtP[i].setEnabled(false);
					}
					else {
						btPortMldStaticRtP[i].setEnabled(true);
					}
				}
			}
		}
		// Timing values are copied to the text fields verbatim, without validation.
		txtGrpMemInt.setText(device.getUdpData("J", "GMI"));
		txtMaxResTim.setText(device.getUdpData("J", "MRT"));
		txtLastMemQuer.setText(device.getUdpData("J", "LMQT"));
		txtNeighDeadInt.setText(device.getUdpData("J", "NDI"));
		txtByQueryAgTim.setText(device.getUdpData("J", "RATBQ"));
		// The querier count and the querier values both come from device. If the
		// count is missing or not a number it stays 0, and the whole querier section, including
		// GF5, is left untouched.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(device.getUdpData("J","NOUQ" ));
		} catch (Exception e) {
		}
		// Unlike the other flags, GF5 is set to true or false here, and only when at least one
		// querier is reported. The querier arrays need at least numOfQueriers entries.
		if(numOfQueriers>0) {
			btQuerierEn.setSelection(device.getUdpData("J", "GF5").equals("1"));
			for(int j=0; j<numOfQueriers;j++) {
				// A mode value that is not a number falls back to index 0. A numeric value outside
				// the combo's items raises no exception, and SWT's Combo.select ignores
				// out-of-range indices, so "7" on a three-item combo leaves its selection
				// unchanged.
				int select=0;
				try {
					select = Integer.parseInt(device.getUdpData("J","QM"+(j + 1))); 
					querierMode[j].select(select);
				} catch (Exception e) {
					querierMode[j].select(0);
				}
				try {
					select = Integer.parseInt(device.getUdpData("J","QROBUST"+(j + 1))); 
					querierRobust[j].select(select);
				} catch (Exception e) {
					querierRobust[j].select(0);
				}
				// VID, interval, response time and IPv4 address for querier j+1 are copied as raw
				// strings.
				querierVid[j].setText(device.getUdpData("J","QVID"+(j + 1)));
				querierInterval[j].setText(device.getUdpData("J","QINT"+(j + 1)));
				querierResponse[j].setText(device.getUdpData("J","QRT"+(j + 1)));
				querierIpv4[j].setText(device.getUdpData("J","QIPV4"+(j + 1)));	
			}
		}
	}

}
