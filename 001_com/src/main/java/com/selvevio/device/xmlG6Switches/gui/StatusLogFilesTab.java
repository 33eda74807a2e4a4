/*
 * Builds one SWT tab for a G6 switch's log files, and the constructor must run before
 * displayStatusData(). displayStatusData() fills a combo from logFileNames(), which reads the
 * device's stored "logging_status" XML. It also wires a Load button that downloads the chosen file
 * over DeviceHttpGetSetData into a read-only text area. The composite becomes the tab's control
 * only at the end of displayStatusData().
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;

/**
 * Tab of a G6 switch's logging group that shows the device's log files: a log is chosen by name
 * (the names the "logging" status of the device lists, and "last_update_log") and its text is
 * downloaded from the device.
 */
public class StatusLogFilesTab {

	private CTabFolder cTabFolder;
	private DeviceObject device;
	private CTabItem tabItem;

	/** index -1 appends the tab at the end of the folder. */
	public StatusLogFilesTab(CTabFolder cTabFolder, String text, int index, DeviceObject device) {
		this.cTabFolder = cTabFolder;
		this.device = device;
		this.tabItem = index < 0 ? new CTabItem(cTabFolder, SWT.NONE) : new CTabItem(cTabFolder, SWT.NONE, index);
		this.tabItem.setText(text);
	}

	public void setData(String key, Object value) {
		tabItem.setData(key, value);
	}

	public void displayStatusData() {
		Composite composite = new Composite(cTabFolder, SWT.NONE);
		// The grid has three columns: label, combo and button on the first row, with the log text
		// spanning all three below.
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText("Log file");
		// The combo has DROP_DOWN without READ_ONLY, so a name missing from the list can be typed,
		// and getText() returns the typed text.
		final Combo logName = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER);
		logName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		for (String name : logFileNames()) {
			logName.add(name);
		}
		// logFileNames() always contains "last_update_log" first, so that entry is the one
		// preselected.
		if (logName.getItemCount() > 0) {
			logName.select(0);
		}
		Button btLoad = new Button(composite, SWT.PUSH);
		btLoad.setText("Load");
		final Text logText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		logText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
		logText.setBackground(logText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		btLoad.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final String name = logName.getText().trim();
				// A blank or whitespace-only name sends no request.
				if (name.equals("")) {
					return;
				}
				// showWhile runs the download on the calling UI thread with a busy cursor, so the
				// window is blocked until it returns. Writing logText inside the Runnable needs no
				// thread switch.
				BusyIndicator.showWhile(logText.getDisplay(), new Runnable() {
					public void run() {
						byte[] data = null;
						try {
							data = new DeviceHttpGetSetData(device).downloadLogTextFile(device.getDeviceAddress(), name);
						} catch (Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
						// A failed download, whether null or an exception, shows "not available";
						// bytes are decoded with the platform default charset.
						logText.setText(data != null ? new String(data) : "not available");
					}
				});
			}
		});
		tabItem.setControl(composite);
	}

	/**
	 * "last_update_log" and the file names (values ending in ".log" or ".txt") of the device's
	 * "logging" status.
	 */
	private java.util.List<String> logFileNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		names.add("last_update_log");
		try {
			if (device.checkDeviceXmlDataFrame("logging_status")) {
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = builder.build(new ByteArrayInputStream(device.getDeviceXmlByteArray("logging_status")));
				// Every "par" element at any depth is checked, whatever its attributes. For
				// example, "system.log" is added and "5" is ignored; contains() drops repeats.
				for (Element par : document.getRootElement().getDescendants(Filters.element("par"))) {
					String value = par.getTextTrim();
					if ((value.endsWith(".log") || value.endsWith(".txt")) && !names.contains(value)) {
						names.add(value);
					}
				}
			}
		} catch (Exception e) {
			// On a parse error the names collected so far are kept, and always at least
			// "last_update_log".
			NmpLogManager.getLogManager().debugLog(e);
		}
		return names;
	}
}
