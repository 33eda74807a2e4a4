/*
 * Adds one tab to the folder listing the device's Modbus data points in a seven-column table, one
 * row per point. A point's bit number appears only for single-bit registers, and its alarm state
 * only when it generates alarms.
 */
package com.selvevio.device.modbus;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Info tab of a Modbus device: its data points with their register, the last value read
 * (translated, with unit) and whether the value is in alarm.
 */
public class ModBusDeviceCTabInfo {

	public void createTextInfo(ModBusDeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		// The tab title comes from the application's resource bundle.
		item.setText(al.bundle.getString("info.txt1"));
		// FULL_SELECTION highlights a whole row when one is selected.
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (textInfoFont != null) table.setFont(textInfoFont);
		for (String column : new String[] { "Name", "Type", "Register", "Bit", "Value", "Alarm", "Description" }) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		// Without a data point list the table shows headers only.
		if (device.getModBusDataPointDefinitionList() != null) {
			for (ModBusDataPointDefinition dp : device.getModBusDataPointDefinitionList()) {
				TableItem ti = new TableItem(table, SWT.NONE);
				// An unset value shows "---". Otherwise the unit follows after a space, so a
				// translated value "21.5" with unit "V" shows "21.5 V".
				String value = dp.isValueSet() ? dp.getTranslatedValue() + (dp.getUnit() != null ? " " + dp.getUnit() : "") : "---";
				ti.setText(new String[] { dp.getName(), String.valueOf(dp.getType()), String.valueOf(dp.getRegister_no()),
						dp.isSingleBitRegister() ? String.valueOf(dp.getBit_no()) : "", value,
						dp.isAlarmGeneration() ? (dp.isAlarmState() ? "ALARM" : "OK") : "", dp.getDescription() });
				// Only rows that generate alarms and are in alarm get a red background.
				if (dp.isAlarmGeneration() && dp.isAlarmState()) {
					ti.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			}
		}
		// Packing after the rows are filled sizes each column to its widest cell or header.
		for (TableColumn column : table.getColumns()) column.pack();
		item.setControl(table);
	}
}
