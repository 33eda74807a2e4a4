/*
 * Builds a search window over the devices in the device tree and lists the devices that match. The
 * left side collects filters: IPv4, IPv6, MAC, text fields, authenticated users, MAC-table entries
 * and RMON port errors. The right side lists matches, and a button row starts or stops the search,
 * clears input or results, and exports rows. displayDeviceSearchToolWindow builds every widget,
 * wires the listeners, then runs its own event loop, so it returns only after the window closes.
 * search() reads all filters on the UI thread, disables the form and starts a worker thread that
 * tests each device and posts progress and rows back through syncExec. The shared searching flag
 * marks a running search and also serves as its stop request.
 */
package com.selvevio.tools;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * 
 * The class that provide a GUI for search function in Device Tree
 * 
 *
 */

public class DeviceSearchTool {
	
	// action search in device tree
	
	public static DeviceSearchTool dst = null;
	
	/**
	 * Application singleton fetched when the window opens; it supplies the resource bundle for the
	 * labels and the IPv4, IPv6 and MAC validators used while matching.
	 */
	ApplicationLogic al;
	
	/**
	 * Top-level window of the tool; it is set back to null once the event loop in
	 * displayDeviceSearchToolWindow ends, and closeDeviceSearchToolWindow checks that before
	 * closing.
	 */
	private Shell sh = null;
	/**
	 * True while a search thread runs. search() sets it on the UI thread, the Search button clears
	 * it to ask the thread to stop, and the thread clears it when it finishes or stops.
	 */
	private boolean searching = false;
	/**
	 * Worker thread of the running search, or null when none runs; the thread sets it back to null
	 * itself at its end.
	 */
	private Thread searchThread = null;
	
	/**
	 * Four octet fields. An empty field is ignored; a filled one is matched against the same octet
	 * of the device's IPv4 address through getIpSearchPattern.
	 */
	private Text[] ipv4Text = null;
	private Text ipv6Text = null;
	/**
	 * Six byte fields. The first three hold a fixed prefix and stay disabled, so only indexes 3 to
	 * 5 are read by search() and locked or unlocked with the rest of the form.
	 */
	private Text[] macText = null;
	/**
	 * Octet and byte fields matched against the addresses of the authenticated users that each
	 * switch reports.
	 */
	private Text[] authIpText = null;
	private Text[] authMacText = null;
	private Text authUserName = null;
	/**
	 * Six byte fields matched against the entries of a switch's MAC address table; unlike macText,
	 * all six are editable.
	 */
	private Text[] macTableText = null;
	/**
	 * Options for the MAC-table filter: skip entries on uplink ports, and, when btSkipMacNoUplinks
	 * is ticked, skip entries on ports holding more MACs than the number in txtSkipMacNoUplinks.
	 */
	private Button btSkipUplinksPorts = null;
	private Button btSkipMacNoUplinks = null;
	private Text txtSkipMacNoUplinks = null;
	
	/**
	 * Added text filters, keyed by the label chosen in the filter list. The KeyValue holds the
	 * typed value as key and the match type as an Integer value: 0 equals, 1 starts with, 2
	 * contains, as search() applies them. search() looks filters up by the same bundle strings
	 * that fill the list, so both must stay identical.
	 */
	private HashMap<String, KeyValue> textFilters = null;
	
	/**
	 * Match type for the user-name filter, in the same 0/1/2 order as the match types of the text
	 * filters.
	 */
	private Button[] btAuthUserType = null;
	private Button btPortRmonErrors = null;
	/**
	 * Decides how filters combine. In AND mode a failing filter skips the device. In OR mode each
	 * passing test sets test_or, and the device is listed if any test passed.
	 */
	private Button btAndOption = null;
	private Button btOrOption = null;
	/**
	 * When ticked, text comparisons keep case; when not, both sides are upper-cased with the
	 * default locale. The serial and firmware filters upper-case both sides regardless of this
	 * box.
	 */
	private Button btCaseSensOption = null;
	
	/**
	 * Counts the devices examined; each search resets its maximum to the number of devices it
	 * gathered.
	 */
	private ProgressBar progressBar = null;
	
	private Button btSearch = null;
	private Button btClearIn = null;
	private Button btClearRes = null;
	private Button btExportResultsToDeviceList = null;
	private Button btExportResultsToFile = null;
	private Button btClose = null;
	
	/**
	 * Result rows with three columns: address, name and a detail column. Each row also stores the
	 * address as data under the key "IP", which the double-click handler and the sort rebuild use.
	 */
	private Table resultsTable = null;
	
	/**
	 * Method display Device Search Tool Window
	 */	
	public void displayDeviceSearchToolWindow(final Shell parentShell, Tree tree) {
		
		// A fresh map for each window, so filters from an earlier opening don't carry over into
		// this one.
		textFilters = new HashMap<String, KeyValue>();
		
		// Publishes the open instance through the static field until the event loop below ends.
		dst = this;
		
		al = ApplicationLogic.getApplicationLogicInstance();
		// A separate top-level shell on the parent's display rather than a child of the parent
		// shell, placed 20 pixels right of and below the parent.
		sh = new Shell(parentShell.getDisplay(), SWT.SHELL_TRIM);
		sh.setText(al.bundle.getString("info.txt706"));
		sh.setImage(parentShell.getImage());
		sh.setLocation(parentShell.getLocation().x + 20, parentShell.getLocation().y + 20);
		
		// Two-column shell layout. The scrolled filter group is on the left and the results on the
		// right, spanning three rows; the progress and action groups follow below the filter
		// group.
		GridLayout gl = new GridLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;
		sh.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.FILL;
		
		// search filter group
		
		Group grpParentSearch = new Group(sh, SWT.NULL);
		grpParentSearch.setLayoutData(gd);
		grpParentSearch.setText(al.bundle.getString("scaner.filter"));
		grpParentSearch.setLayout(new FillLayout());
		
		// The filter form sits inside a scrolled composite so it stays reachable when the window
		// is smaller than the packed form.
		final ScrolledComposite sc = new ScrolledComposite(grpParentSearch, SWT.H_SCROLL | SWT.V_SCROLL);
		
		GridLayout glFilter = new GridLayout();
		glFilter.makeColumnsEqualWidth = false;
		// Twelve columns let one row hold a label, six MAC byte fields and five dashes (1 + 6 + 5
		// = 12); shorter rows span the rest so every row fills the grid.
		glFilter.numColumns = 12;
		glFilter.verticalSpacing = 8;
		Composite grpSearch = new Composite(sc, SWT.NULL);
		grpSearch.setLayout(glFilter);
		
		Label l = new Label(grpSearch, SWT.NULL);
		l.setText("IPv4");
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));		
		ipv4Text = new Text[4];
		// The label, four octet fields and three dots take eight cells; a span of 5 on the last
		// field brings the row to 12 (1 + 3 + 3 + 5).
		for (int i = 0; i < 4; i++) {
			GridData gdIP = new GridData(SWT.BEGINNING);
			gdIP.widthHint = 35;
			if (i == 3) {
				gdIP.horizontalSpan = 5;
			}
			ipv4Text[i] = new Text(grpSearch, SWT.BORDER);
			// Three characters per octet. The text may hold a wildcard such as 1* or *5, which
			// getIpSearchPattern turns into a regular expression.
			ipv4Text[i].setTextLimit(3);
			ipv4Text[i].setLayoutData(gdIP);
			if (i != 3) {
				gdIP = new GridData(GridData.CENTER);
				l = new Label(grpSearch, SWT.NULL);
				l.setText(".");
				l.setLayoutData(gdIP);
			}
		}

		l = new Label(grpSearch, SWT.NULL);
		l.setText("IPv6");
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));		
		GridData gdIP = new GridData(SWT.FILL, GridData.CENTER, true, false, 11, 0);
		ipv6Text = new Text(grpSearch, SWT.BORDER);
		ipv6Text.setLayoutData(gdIP);		
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		l = new Label(grpSearch, SWT.NULL);
		l.setText("MAC");
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));		
		macText = new Text[6];
		// Only the last three bytes can be searched: the first three are filled with a fixed
		// prefix and disabled, and search() reads macText from index 3 onward.
		for (int i = 0; i < 6; i++) {
			gdIP = new GridData(SWT.BEGINNING);
			gdIP.widthHint = 35;
			macText[i] = new Text(grpSearch, SWT.BORDER);
			macText[i].setTextLimit(2);
			macText[i].setLayoutData(gdIP);
			if (i < 3) {
				macText[i].setEnabled(false);
				if (i == 0) {
					macText[i].setText("00");
				}
				else if (i == 1) {
					macText[i].setText("60");
				}
				else if (i == 2) {
					macText[i].setText("A7");
				}
			}
			if (i != 5) {
				gdIP = new GridData(GridData.CENTER);
				l = new Label(grpSearch, SWT.NULL);
				l.setText("-");
				l.setLayoutData(gdIP);
			}
		}
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 1));
		
		// Holds the text filter editor: the list of fields, the value box, the match-type radios
		// and the Add Filter button.
		final Composite textFilterContainer = new Composite(grpSearch, SWT.NULL);
		textFilterContainer.setLayout(new GridLayout(5, false));
		textFilterContainer.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 1));
		
		l = new Label(textFilterContainer, SWT.NULL);
		l.setText("Text filter");
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 2));		
		
		// Each entry is a field that can be filtered. An entry leaves the list while its filter is
		// active, so each field carries at most one filter.
		final List filtersList = new List(textFilterContainer, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.SINGLE);
		filtersList.add(al.bundle.getString("info.txt708"));		
		filtersList.add(al.bundle.getString("info.txt946"));
		filtersList.add(al.bundle.getString("ipReq.ser"));
		filtersList.add(al.bundle.getString("info.txt37"));
		filtersList.add(al.bundle.getString("info.txt712"));
		filtersList.add(al.bundle.getString("label.hostname"));
		filtersList.add(al.bundle.getString("info.txt204"));
		// This label is a literal rather than a bundle string, and search() looks the filter up
		// with the same literal.
		filtersList.add("VLAN alias");
		filtersList.add(al.bundle.getString("fullTextSearch"));
		
		GridData filtersListGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 2);
		filtersListGd.heightHint = 70;
		filtersList.setLayoutData(filtersListGd);		
		
		l = new Label(textFilterContainer, SWT.NULL);
		l.setText("Filter Value:");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));		
		
		Composite logicComposite = new Composite(textFilterContainer, SWT.NULL);
		logicComposite.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 2));
		logicComposite.setLayout(new GridLayout(3, false));
		
		// Match-type radios; the index of the selected one (0, 1 or 2) becomes the Integer stored
		// with the filter.
		final Button[] logic = new Button[3];
		
		String[] logicName = new String[] { al.bundle.getString("info.txt709"),
				al.bundle.getString("info.txt710"),
				al.bundle.getString("info.txt711") };
		
		for (int i = 0; i < 3; i++) {
			logic[i] = new Button(logicComposite, SWT.RADIO);
			logic[i].setText(logicName[i]);
			logic[i].setLayoutData(new GridData(SWT.BEGINNING));
		}
		
		logic[0].setSelection(true);
		
		final Button addFilter = new Button(textFilterContainer, SWT.PUSH);
		addFilter.setText("Add Filter");
		addFilter.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 1, 2));
		// Stays disabled until exactly one field is selected and the value holds a character other
		// than a space.
		addFilter.setEnabled(false);
		
		final Text filterValue = new Text(textFilterContainer, SWT.BORDER);
		filterValue.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 1));
		
		// Gains one row of six widgets per added filter: name, " = ", value, " >> ", the read-only
		// match type and a remove button. The six-column layout keeps each filter on its own row.
		Composite filterListComposite = new Composite(grpSearch, SWT.NULL);
		filterListComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 12, 1));
		GridLayout filterListCompositeLayout = new GridLayout(6, false);
		filterListCompositeLayout.marginWidth = 0;
		filterListCompositeLayout.marginTop = 0;
		filterListCompositeLayout.marginRight = 0;
		filterListCompositeLayout.marginLeft = 0;
		filterListCompositeLayout.marginHeight = 0;
		filterListCompositeLayout.marginBottom = 0;
		filterListComposite.setLayout(filterListCompositeLayout);
		
		filtersList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Spaces are stripped before the empty check, so a value made only of spaces keeps
				// Add Filter disabled.
				if (filtersList.getSelectionCount() != 1 || filterValue.getText().replaceAll(" ", "").equals("")) {
					addFilter.setEnabled(false);
				} else {
					addFilter.setEnabled(true);
				}				
			}
		});
		
		filterValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Same rule as the list listener, rerun on each keystroke so the button follows
				// both inputs.
				if (filtersList.getSelectionCount() != 1 || filterValue.getText().replaceAll(" ", "").equals("")) {
					addFilter.setEnabled(false);
				} else {
					addFilter.setEnabled(true);
				}
			}
		});
		
		addFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Builds a read-only row describing the filter, resets the editor, then records
				// the filter in textFilters.
				if (filtersList.getSelectionCount() == 1) {					
					
					final Label lName = new Label(filterListComposite, SWT.NULL);
					lName.setText(filtersList.getSelection()[0]);
					lName.setLayoutData(new GridData());
					
					final Label lSeparator1 = new Label(filterListComposite, SWT.NULL);
					lSeparator1.setText(" = ");
					lSeparator1.setLayoutData(new GridData());
					
					final Label lValue = new Label(filterListComposite, SWT.NULL);
					lValue.setText(filterValue.getText());
					lValue.setLayoutData(new GridData());
					
					final Label lSeparator2 = new Label(filterListComposite, SWT.NULL);
					lSeparator2.setText(" >> ");
					lSeparator2.setLayoutData(new GridData());
					
					final Composite tmp = new Composite(filterListComposite, SWT.NULL);
					tmp.setLayout(new GridLayout(3, false));
					
					final Button[] logicTmp = new Button[3];
					
					
					// Index of the selected match-type radio; it stays 0 if none is selected.
					int logicValue = 0;
					
					for (int i = 0; i < 3; i++) {
						logicTmp[i] = new Button(tmp, SWT.RADIO);
						logicTmp[i].setText(logicName[i]);
						logicTmp[i].setLayoutData(new GridData(SWT.BEGINNING));
						// The row shows disabled copies of the radios, so the chosen match type is
						// visible but can't be changed afterwards.
						logicTmp[i].setSelection(logic[i].getSelection());
						logicTmp[i].setEnabled(false);
						
						if (logic[i].getSelection() == true) {
							logicValue = i;							
						}
					}
					
					// Taking the field out of the list stops the same field from being added
					// twice; its label is kept in lName for the remove button.
					filtersList.remove(filtersList.getSelectionIndex());
					// Firing the listeners by hand reruns the enable checks, which turns Add
					// Filter off because nothing is selected and the value is about to be emptied.
					filtersList.notifyListeners(SWT.Selection, null);
					
					filterValue.setText("");
					filterValue.notifyListeners(SWT.Modify, null);
					
					// Resets the editor's match type to the first option for the next filter.
					for (int i = 0; i < 3; i++) {
						
						if (i == 0) {
							logic[i].setSelection(true);
						} else {
							logic[i].setSelection(false);
						}
						
					}
					
					
					final Button deleteFilter = new Button(filterListComposite, SWT.PUSH);
					deleteFilter.setText("Remove Filter");
					deleteFilter.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
					deleteFilter.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Puts the field back at the end of the list and drops its textFilters
							// entry, then disposes the six widgets of its row.
							filtersList.add(lName.getText());
							textFilters.remove(lName.getText());
							
							
							lName.dispose();
							lSeparator1.dispose();
							lValue.dispose();
							lSeparator2.dispose();
							tmp.dispose();
							deleteFilter.dispose();
							
							// Lays out and packs from the inner composite out to the shell, so the
							// removed row frees its space in the scrolled form and in the window.
							filterListComposite.layout();
							filterListComposite.pack();
							grpSearch.layout();
							grpSearch.pack();
							grpParentSearch.layout();
							grpParentSearch.pack();
							sh.layout();
							sh.pack();
						}
					});
					
					// The key is the list label, so search() finds this value only if its lookup
					// uses the same bundle string. The value pairs the typed text with the
					// match-type index.
					textFilters.put(lName.getText(), new DefaultKeyValue(lValue.getText(), logicValue));
					
					// Same outward layout pass as on removal, so the new row gets room in the form
					// and the window.
					filterListComposite.layout();
					filterListComposite.pack();
					grpSearch.layout();
					grpSearch.pack();
					grpParentSearch.layout();
					grpParentSearch.pack();
					sh.layout();
					sh.pack();
					
				}
			}
		});
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 1));
		
		// The three match-type labels, used again for the authenticated user-name radios.
		String[] txt = new String[] { al.bundle.getString("info.txt709"),
				al.bundle.getString("info.txt710"),
				al.bundle.getString("info.txt711") };
		
		// auth ip
		l = new Label(grpSearch, SWT.NULL);
		l.setText(al.bundle.getString("info.txt713"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		authIpText = new Text[4];
		// Same 12-cell arrangement as the IPv4 row, with a span of 5 on the last octet.
		for (int i = 0; i < 4; i++) {
			gdIP = new GridData(SWT.BEGINNING);
			gdIP.widthHint = 35;
			if (i == 3) {
				gdIP.horizontalSpan = 5;
			}			
			authIpText[i] = new Text(grpSearch, SWT.BORDER);
			authIpText[i].setTextLimit(3);
			authIpText[i].setLayoutData(gdIP);
			if (i != 3) {
				gdIP = new GridData(GridData.CENTER);
				l = new Label(grpSearch, SWT.NULL);
				l.setText(".");
				l.setLayoutData(gdIP);
			}
		}
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		// auth mac
		l = new Label(grpSearch, SWT.NULL);
		l.setText(al.bundle.getString("info.txt714"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		authMacText = new Text[6];
		for (int i = 0; i < 6; i++) {
			gdIP = new GridData(SWT.BEGINNING);
			gdIP.widthHint = 35;
			authMacText[i] = new Text(grpSearch, SWT.BORDER);
			authMacText[i].setTextLimit(2);
			authMacText[i].setLayoutData(gdIP);
			if (i != 5) {
				gdIP = new GridData(GridData.CENTER);
				l = new Label(grpSearch, SWT.NULL);
				l.setText("-");
				l.setLayoutData(gdIP);
			}
		}
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		// auth user name
		l = new Label(grpSearch, SWT.NULL);
		l.setText(al.bundle.getString("info.txt715"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		gdIP = new GridData(SWT.BEGINNING);
		gdIP.widthHint = 250;
		gdIP.horizontalSpan = 11;		
		authUserName = new Text(grpSearch, SWT.BORDER);
		// User names are limited to 100 characters.
		authUserName.setTextLimit(100);
		authUserName.setLayoutData(gdIP);
		
		// An empty cell under the label, so the radio row starts in the second column and spans
		// the other 11.
		gdIP = new GridData();		
		l = new Label(grpSearch, SWT.NULL);
		l.setLayoutData(gdIP);
		
		gdIP = new GridData();
		gdIP.grabExcessHorizontalSpace = true;
		gdIP.horizontalAlignment = GridData.FILL;
		gdIP.horizontalSpan = 11;
		Composite c = new Composite(grpSearch, SWT.NULL);
		c.setLayoutData(gdIP);
		c.setLayout(new GridLayout(3, true));

		btAuthUserType = new Button[3];
		for (int i = 0; i < 3; i++) {
			gdIP = new GridData(SWT.BEGINNING);
			btAuthUserType[i] = new Button(c, SWT.RADIO);
			btAuthUserType[i].setText(txt[i]);
			btAuthUserType[i].setLayoutData(gdIP);
		}
		// Exact match is preselected and is restored by Clear Input.
		btAuthUserType[0].setSelection(true);
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		// mac table
		l = new Label(grpSearch, SWT.NULL);
		l.setText(al.bundle.getString("info.txt964"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		macTableText = new Text[6];
		for (int i = 0; i < 6; i++) {
			gdIP = new GridData(SWT.BEGINNING);
			gdIP.widthHint = 35;
			macTableText[i] = new Text(grpSearch, SWT.BORDER);
			macTableText[i].setTextLimit(2);
			macTableText[i].setLayoutData(gdIP);
			if (i != 5) {
				gdIP = new GridData(GridData.CENTER);
				l = new Label(grpSearch, SWT.NULL);
				l.setText("-");
				l.setLayoutData(gdIP);
			}
		}
		
		// skip uplinks ?
		l = new Label(grpSearch, SWT.NULL);
		l.setText(al.bundle.getString("info.txt965"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		gdIP = new GridData(SWT.BEGINNING);
		gdIP.horizontalSpan = 11;
		gdIP.widthHint = 35;
		btSkipUplinksPorts = new Button(grpSearch, SWT.CHECK);
		btSkipUplinksPorts.setLayoutData(gdIP);
		// Ticked by default, so MAC-table matches on uplink ports are ignored unless the user
		// clears the box.
		btSkipUplinksPorts.setSelection(true);
		
		// skip ports with more than * MACs?
		GridLayout tmp_gl = new GridLayout(4, false);
		tmp_gl.marginLeft = 0;
		tmp_gl.marginWidth = 0;
		Composite cmp_tmp = new Composite(grpSearch, SWT.NULL);
		cmp_tmp.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 12, 0));
		cmp_tmp.setLayout(tmp_gl);
		
		l = new Label(cmp_tmp, SWT.NULL);
		l.setText(al.bundle.getString("searchTool.skipPortsWithMoreThanXMacs"));
		GridData tmp_gd = new GridData();
		tmp_gd.widthHint = 30;
		txtSkipMacNoUplinks = new Text(cmp_tmp, SWT.BORDER);
		txtSkipMacNoUplinks.setLayoutData(tmp_gd);
		// The default limit is one MAC per port; search() also falls back to 1 when the text does
		// not parse as an integer.
		txtSkipMacNoUplinks.setText("1");
		l = new Label(cmp_tmp, SWT.NULL);
		l.setText("MACs");
		btSkipMacNoUplinks = new Button(cmp_tmp, SWT.CHECK);
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		// port rmon Errors
		l = new Label(grpSearch, SWT.NULL);
		l.setText("RMON: Ingress/Egress Port Errors");
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 0, 0));
		
		btPortRmonErrors = new Button(grpSearch, SWT.CHECK);
		btPortRmonErrors.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 11, 0));
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		new Label(grpSearch, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 0));
		
		// option
		gdIP = new GridData(SWT.BEGINNING);
		// Each option spans six columns, so AND and OR share one 12-column row.
		gdIP.horizontalSpan = 6;
		btAndOption = new Button(grpSearch, SWT.RADIO);
		btAndOption.setLayoutData(gdIP);
		btAndOption.setText("'AND' " + al.bundle.getString("info.txt716"));
		btAndOption.setSelection(true);
		gdIP = new GridData(SWT.BEGINNING);
		gdIP.horizontalSpan = 6;
		btOrOption = new Button(grpSearch, SWT.RADIO);
		btOrOption.setLayoutData(gdIP);
		btOrOption.setText("'OR' " + al.bundle.getString("info.txt716"));
		
		gdIP = new GridData(SWT.BEGINNING);
		gdIP.horizontalSpan = 12;
		btCaseSensOption = new Button(grpSearch, SWT.CHECK);
		btCaseSensOption.setLayoutData(gdIP);
		btCaseSensOption.setText(al.bundle.getString("info.txt717"));
		// Case-sensitive comparison is the default.
		btCaseSensOption.setSelection(true);
		
		// Packing before setContent gives the scrolled composite the form's preferred size as its
		// content size.
		grpSearch.pack();
		
		sc.setContent(grpSearch);
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.verticalSpan = 2;
		gd.verticalSpan = 3;
		// search results group
		Group grpResults = new Group(sh, SWT.NULL);
		grpResults.setLayoutData(gd);
		grpResults.setText(al.bundle.getString("info.txt718"));
		grpResults.setLayout(new FillLayout());
		
		// Single selection with full-row highlight; double-clicking a row jumps to that device in
		// the main tree.
		resultsTable = new Table(grpResults, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		resultsTable.setHeaderVisible(true);
		
		resultsTable.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// Only rows whose stored "IP" is a valid IPv4 address navigate. The device object
				// is looked up by that address and its tree node selected, and the data tab is
				// brought to the front when both the folder and the item exist and aren't
				// disposed.
				TableItem[] ti = resultsTable.getSelection();
				if ((ti.length > 0) && (ti[0] != null)) {
					String ipAddr = (String) ti[0].getData("IP");
					if (ipAddr != null && al.isValidIPv4(ipAddr)) {
						DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(
								DevicesList.getDevicesListInstance().getDeviceObject(ipAddr));						
						if (GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null &&
								!GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() &&
								GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem != null &&
								!GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem.isDisposed()) {
							GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem);
						}
					}
				}
			}
			public void mouseDown(MouseEvent e) {				
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		
		TableColumn tc = new TableColumn(resultsTable, SWT.NULL);
		tc.setText(" " + al.bundle.getString("ipReq.ip") + " ");
		tc.setWidth(120);
		
		/**
		 * Listener that sorts the table rows by the clicked column.
		 */
		final class SortListenerFactory implements Listener {
			/**
			 * Locale-aware string comparison, created for each listener from the default locale.
			 */
			private Collator col;

			{
				col = Collator.getInstance(Locale.getDefault());
			}

			/**
			 * Returns a new listener rather than this one, so each column gets its own instance
			 * with its own direction state.
			 */
			public Listener getListener() {
				return new SortListenerFactory();
			}

			/**
			 * Column being sorted, set from the clicked column on every event before the sort
			 * runs.
			 */
			private int colIndex = 0;
			/**
			 * Sign applied to the collator result: 1 sorts ascending, -1 descending.
			 */
			private int updown = -1;

			private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
				@Override
				public int compare(TableItem t1, TableItem t2) {
					String v1 = t1.getText(colIndex);
					String v2 = t2.getText(colIndex);
					// Multiplying by updown flips the order without a second comparator. For
					// example, comparing "a" with "b" gives a negative value, which becomes
					// positive when updown is -1.
					return col.compare(v1, v2) * updown;
				}
			};
			
			
			@Override
			public void handleEvent(Event e) {				
				TableColumn currentColumn = (TableColumn) e.widget;
				Table table = currentColumn.getParent();
				
				// check if it is a sort by column request
				if ( e.detail == SWT.NONE ) {
					// A plain header click changes direction. Clicking the column already sorted
					// flips both updown and the table's arrow; clicking another column keeps the
					// arrow and this listener's own updown. Example: column 0 starts as the sort
					// column with updown -1, so the first click on it flips to 1 and sorts
					// ascending, while a first click on column 1 keeps -1 and sorts descending.
					int sortDirection = table.getSortDirection();
					int newSortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
					if ( currentColumn == table.getSortColumn() ) {
						updown = (updown == 1) ? -1 : 1;
						table.setSortDirection(newSortDirection);			
					} else {
						table.setSortDirection(sortDirection);
					}
					table.setSortColumn(currentColumn);
				}
				
				// Sorts a snapshot array of the items, then rebuilds the rows in the new order.
				this.colIndex = searchColumnIndex(currentColumn);
				// Redraw stays off during the rebuild so the table isn't repainted row by row.
				table.setRedraw(false);									
				TableItem[] items = table.getItems();
				Arrays.sort(items, strComparator);
				table.setItemCount(items.length);
				// Table items can't be reordered in place. Each sorted row is therefore recreated
				// at index i with its texts and "IP" data copied, and the old item is disposed.
				// Rows at even indexes get the gray background.
				for ( int i = 0; i < items.length; i++ ) {
					TableItem item = new TableItem(table,SWT.NULL,i);
					
					if (i % 2 == 0) {
						item.setBackground(resultsTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
					
					item.setText(getData(items[i]));
					item.setData("IP", getData(items[i])[0]);
					items[i].dispose();
				}
				
				table.setRedraw(true);
			}

			/**
			 * Extracts the data of one Table item
			 * @param t
			 * @return String[]
			 */
			private String[] getData(TableItem t) {
				// Copies every column's text so the new item can be filled before the old one is
				// disposed.
				Table table = t.getParent();
				int colCount = table.getColumnCount();
				String[] s = new String[colCount];
				for ( int i = 0; i < colCount; i ++  ) {
					s[i] = t.getText(i);
				}			
				return s;
			}

			/**
			 * Searches the column index of a column
			 * @param currentColumn
			 * @return int index
			 */
			private int searchColumnIndex(TableColumn currentColumn) {
				// Finds the column's position by identity comparison; 0 is returned when the
				// column isn't found.
				Table table = currentColumn.getParent();
				int in = 0;
				for ( int i = 0; i < table.getColumnCount(); i++ ) {
					if ( table.getColumn(i) == currentColumn ) {
						in = i;
					}
				}
				return in;
			}	
		}
		
		// Only the address and name columns are sortable; the detail column gets no listener.
		tc.addListener(SWT.Selection, new SortListenerFactory().getListener());
		
		tc = new TableColumn(resultsTable, SWT.NULL);
		tc.setText(" " + al.bundle.getString("info.txt708") + " ");
		tc.setWidth(150);
		tc.addListener(SWT.Selection, new SortListenerFactory().getListener());

		tc = new TableColumn(resultsTable, SWT.NULL);
		tc.setText(" ");
		tc.setWidth(150);		
		
		// Marks column 0 as sorted from the start, which sets the direction of the first click
		// described in the sort listener.
		resultsTable.setSortColumn(resultsTable.getColumn(0));
		
		// progress bar group
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.END;
		
		Group grpProgress = new Group(sh, SWT.NULL);
		grpProgress.setLayoutData(gd);
		grpProgress.pack();
		grpProgress.setText(al.bundle.getString("info.txt719"));
		GridLayout glProgress = new GridLayout();
		glProgress.makeColumnsEqualWidth = false;
		glProgress.numColumns = 1;
		grpProgress.setLayout(glProgress);
		
		progressBar = new ProgressBar(grpProgress, SWT.HORIZONTAL | SWT.SMOOTH);
		progressBar.setMinimum(0);
		// The initial maximum is the full device list size; search() replaces it with the number
		// of devices it actually gathers.
		progressBar.setMaximum(DevicesList.getDevicesListInstance().getDevicesListSize());
		progressBar.setSelection(0);
		progressBar.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// actions group	
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		
		Group grpActions = new Group(sh, SWT.NULL);
		grpActions.setLayoutData(gd);
		grpActions.pack();
		
		GridLayout glAction = new GridLayout();
		glAction.makeColumnsEqualWidth = false;
		glAction.numColumns = 6;	
		
		grpActions.setLayout(glAction);
		
		btSearch = new Button(grpActions, SWT.PUSH);
		btSearch.setText(al.bundle.getString("info.txt720"));
		btSearch.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		btClearIn = new Button(grpActions, SWT.PUSH);
		btClearIn.setText(al.bundle.getString("info.txt721"));
		btClearIn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		btClearIn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Resets every input and option to its default. The fixed MAC prefix fields are
				// skipped because they are disabled.
				for (Text text : ipv4Text) {
					text.setText("");
				}				
				ipv6Text.setText("");
				for (Text text : macText) {
					if (text.isEnabled()) {
						text.setText("");
					}
				}
				for (Text text : authIpText) {
					text.setText("");
				}
				for (Text text : authMacText) {
					text.setText("");
				}
				for (Text text : macTableText) {
					text.setText("");
				}
				// Ticks the uplink option again and re-enables the MAC-count controls.
				btSkipUplinksPorts.setSelection(true);				
				btSkipMacNoUplinks.setEnabled(true);
				txtSkipMacNoUplinks.setEnabled(true);
				
				authUserName.setText("");
				btAuthUserType[0].setSelection(true);
				btAuthUserType[1].setSelection(false);
				btAuthUserType[2].setSelection(false);
				
				btPortRmonErrors.setSelection(false);
				
				btAndOption.setSelection(true);
				btOrOption.setSelection(false);
				btCaseSensOption.setSelection(true);
				progressBar.setSelection(0);				
			}
		});
		
		btClearRes = new Button(grpActions, SWT.PUSH);
		btClearRes.setText(al.bundle.getString("info.txt722"));
		btClearRes.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		btClearRes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears only the table and the progress bar; the filters are kept.
				resultsTable.removeAll();
				progressBar.setSelection(0);
			}
		});
		
		btExportResultsToDeviceList = new Button(grpActions, SWT.PUSH);
		btExportResultsToDeviceList.setText(al.bundle.getString("info.txt1119"));
		btExportResultsToDeviceList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		btExportResultsToDeviceList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// In client mode, export needs device-list edit rights and an unlocked list;
				// outside client mode it is always allowed. The warning text is one of two
				// messages, chosen by whether the rights are present.
				boolean doIt = al.nmpClientMode
						? (ClientLoginManager.getInstance().getDeviceListEditRights() && DevicesList
								.getDevicesListInstance().isDeviceListLocked() == false) : true;
				if (!doIt) {
					String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");					
					MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					return;
				}
				
				// Keys are the address column text, so rows with the same address collapse into
				// one entry.
				HashMap<String, DeviceObject> ipList = new HashMap<String, DeviceObject>();
				for (TableItem item : resultsTable.getItems()) {
					ipList.put(item.getText(0), DevicesList.getDevicesListInstance().getDeviceObject(item.getText(0)));
				}
				
				// Nothing happens when the table is empty. Otherwise the rows become a new group
				// in the device list, the group is added to the GUI tree, and the window closes.
				if (ipList.size() > 0) {
					String groupName = groupNamePrompt(sh.getShell());
					// groupNamePrompt returns the typed text, which may be empty; an empty name
					// falls back to the default group name.
					groupName = groupName.equals("") ? "Search results" : groupName;					
					DevicesLogicTree.TreeNode searchResultsNode = DevicesList.getDevicesListInstance().addSearchResultsToList(ipList, groupName);
					DevicesGuiTree.getDevicesTreeInstance().addImportedItems(searchResultsNode);
					sh.close();
				}
			}
		});
		
		btExportResultsToFile = new Button(grpActions, SWT.PUSH);
		btExportResultsToFile.setText(al.bundle.getString("exportResults.csvFormat"));
		btExportResultsToFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		btExportResultsToFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
				fd.setText(al.bundle.getString("exportResults.csvFormat"));
				fd.setFileName("searchResults.csv");
				fd.setFilterExtensions(new String[] { "*.csv" });
				String selected = fd.open();
				// A null path means the save dialog was cancelled.
				if (selected != null) {
					try {
						TableColumn[] tableColumns = resultsTable.getColumns();
						TableItem[] tableItems = resultsTable.getItems();
						// No file is written when the table has no columns or no rows.
						if (tableColumns != null && tableColumns.length > 0
								&& tableItems != null && tableItems.length > 0) {
							BufferedWriter out = new BufferedWriter(
									new FileWriter(selected));
							
							String header = "";
							// Both loops stop one short of the column count, so the detail column
							// is left out of the header and the rows. Each written cell ends with
							// ";", so three columns give two cells per line.
							for (int i = 0; i < tableColumns.length - 1; i++) {
								header += tableColumns[i].getText() + ";";
							}
							out.write(header + "\n");							
							
							for (TableItem tableItem : tableItems) {
								String dataRow = "";
								for (int i = 0; i < tableColumns.length - 1; i++) {
									dataRow += tableItem.getText(i) + ";";
								}
								out.write(dataRow + "\n");
							}													
							out.close();
						}
					} catch (Exception ex) {
						// Any write error is only logged; the user gets no message.
						NmpLogManager.getLogManager().debugLog(ex);
					}
				}
			}
		});
		
		btClose = new Button(grpActions, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});		
				
		btSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The same button starts a search or, while one runs, asks the worker thread to
				// stop by clearing the flag.
				if (!searching) {
					search();
				} else {
					searching = false;
				}				
			}
		});
		
		// Pressing Enter in the window triggers Search.
		sh.setDefaultButton(btSearch);
		
		// window size
		
        Point windowSize = GuiActions.calculateWindowSize(sh);
        
        // When calculateWindowSize returns no size, the shell takes its packed size instead.
        if (windowSize == null) {
            sh.pack();
        } else {
            sh.setSize(windowSize);
        }
        
        sh.setMinimumSize(750, 300);
		
		// open window
		
		sh.open();
		// A nested event loop, so the caller blocks here until the window is disposed. Afterwards
		// both references are cleared, so closeDeviceSearchToolWindow no longer reaches this
		// shell.
		while (!sh.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
		sh = null;
		
		dst = null;
		
		return;
		
	}
	
	/**
	 * Method close Device Search Tool window
	 */	
	public void closeDeviceSearchToolWindow() {
		// Does nothing if the window isn't open or is already disposed.
		if (sh != null && !sh.isDisposed()) {
			sh.close();
		}
	}
	
	/**
	 * Method display box for entering search results group name
	 * 
	 * @param parentShell
	 * @return String represent group name
	 */
	public String groupNamePrompt(final Shell parentShell) {		
		// A one-element array lets the OK listener store the typed text; it keeps the default name
		// when the dialog is cancelled or closed.
		final String[] grpName = new String[] { "Search results" };
		// Application-modal dialog; the loop below returns only after OK, Cancel or the close box
		// disposes it.
		final Shell dialog = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText(al.bundle.getString("info.txt718") + ": "
				+ al.bundle.getString("info.txt595"));
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 10;
		formLayout.marginHeight = 10;
		formLayout.spacing = 10;
		dialog.setLayout(formLayout);

		Label label = new Label(dialog, SWT.NONE);
		label.setText("Type a name for search results group:");

		FormData data = new FormData();
		label.setLayoutData(data);

		// Create the buttons and lay them out
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");

		data = new FormData();
		data.width = 60;
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});

		final Text text = new Text(dialog, SWT.BORDER);
		data = new FormData();
		data.width = 200;
		// The text field sits right of the label and stretches to the right edge. OK is attached
		// to the left of Cancel, and both sit at the bottom right.
		data.left = new FormAttachment(label, 0, SWT.DEFAULT);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(label, 0, SWT.CENTER);
		data.bottom = new FormAttachment(cancel, 0, SWT.DEFAULT);
		text.setLayoutData(data);

		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		data = new FormData();
		data.width = 60;
		data.right = new FormAttachment(cancel, 0, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, 0);
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				grpName[0] = text.getText();
				dialog.close();
			}
		});

		// Enter confirms the name.
		dialog.setDefaultButton(ok);

		dialog.pack();
		dialog.open();
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch())
				dialog.getDisplay().sleep();
		}
		return grpName[0];
	}
	
	/**
	 * Method converting one ip octet search parameter (eg: 1*) to regular expression
	 * 
	 * @param number Search parameter ip
	 * @return Regular expression
	 */
	private String getIpSearchPattern(String number) {
		// Runs of stars are collapsed first, so "**" and "***" both become "*". The rules then
		// depend on length: "*" alone matches one to three digits. A leading star ("*5", "*05")
		// matches one or two digits, or exactly one. A middle star ("1*5") matches one digit. Text
		// without a star stays a literal pattern that must equal the whole octet.
		String search = number;
		search = search.replaceAll("\\*\\*\\*", "\\*");
		search = search.replaceAll("\\*\\*", "\\*");		
		String pattern = search;
		if (search.startsWith("*")) {
			if (search.length() == 1) {
				pattern = "[\\d]{1,3}";
			} else if (search.length() == 2) {
				// The doubled backslashes are needed because replaceFirst treats a backslash in
				// the replacement as an escape. For example, "*5" becomes [\d]{1,2}5, which
				// matches 5, 15 or 255.
				pattern = pattern.replaceFirst("\\*", "[\\\\d]{1,2}");
			} else if (search.length() == 3) {
				pattern = pattern.replaceFirst("\\*", "[\\\\d]{1}");
			}
		}		
		// Middle star of a three-character entry: "1*5" becomes 1[\d]{1}5, which matches 105, 115
		// and so on up to 195.
		if (search.indexOf("*") == 1 && search.length() == 3) {
			pattern = pattern.replace("*", "[\\d]{1}");
		}
		// Trailing star: "1*" becomes 1[\d]{1,2}, which matches 10 to 199, and "12*" becomes
		// 12[\d]{1}, which matches 120 to 129. String.replace is literal, so single backslashes
		// suffice here.
		if (search.endsWith("*") && search.length() > 1) {
			if (search.length() == 2) {
				pattern = pattern.replace("*", "[\\d]{1,2}");
			} else if (search.length() == 3) {
				pattern = pattern.replace("*", "[\\d]{1}");
			}
		}
		return pattern;
	}
	
	/**
	 * Method converting one mac byte search parameter (eg. 4*) to regular expression
	 * 
	 * @param number Search parameter mac
	 * @return Regular expression 
	 */
	private String getMacSearchPattern(String number) {
		// Same idea for one byte of two hex digits. "**" collapses to "*", which matches one or
		// two hex digits, and "*A" or "A*" puts one hex digit before or after the letter. Callers
		// upper-case the entry first, so its literal letters are compared in upper case.
		String search = number;
		search = search.replaceAll("\\*\\*", "\\*");			
		String pattern = search;
		if (search.startsWith("*")) {
			if (search.length() == 1) {
				pattern = "[0-9a-fA-F]{1,2}";
			} else if (search.length() == 2) {
				pattern = pattern.replaceFirst("\\*", "[0-9a-fA-F]{1}");
			}
		}
		if (search.endsWith("*") && search.length() == 2) {
			pattern = pattern.replace("*", "[0-9a-fA-F]{1}");
		}
		return pattern;
	}
	
	/**
	 * action Method using for searching in Device Tree
	 */
	private void search() {
		// Prevents a second start while a worker thread is running.
		if (!searching) {
			searching = true;			
			resultsTable.removeAll();
			
			boolean search = false;
			
			// One-element arrays hold the filter flags so the anonymous worker thread, which can
			// only capture effectively final locals, can read them. Each flag turns true when its
			// filter has input.
			boolean[] checkIp = new boolean[] { false }; 
			boolean[] checkIpv6 = new boolean[] { false };
			boolean[] checkMac = new boolean[] { false }; 
			boolean[] checkName = new boolean[] { false };
			boolean[] checkInvStr = new boolean[] { false };
			boolean[] checkLocation = new boolean[] { false };
			boolean[] checkHostname = new boolean[] { false };
			boolean[] checkSerial = new boolean[] { false };
			boolean[] checkFirm = new boolean[] { false };
			boolean[] checkPortAlias = new boolean[] { false };
			boolean[] checkVlanAlias = new boolean[] { false };
			boolean[] checkFullText = new boolean[] { false };
			
			boolean[] checkAuthIp = new boolean[] { false };
			boolean[] checkAuthMac = new boolean[] { false };
			boolean[] checkAuthUser = new boolean[] { false };
			
			boolean[] checkMacTable = new boolean[] { false };
			
			boolean[] checkRmonPortErrors = new boolean[] { false };
			
			// ipTextArray keeps all four octet texts by position, and ipIndexes the positions that
			// were filled, so the thread tests only those. Example: input "10", "", "", "*" gives
			// indexes 0 and 3.
			ArrayList<Integer> ipIndexes = new ArrayList<Integer>();
			ArrayList<String> ipTextArray = new ArrayList<String>();			
			for (int i = 0; i < ipv4Text.length; i++) {
				ipTextArray.add(ipv4Text[i].getText());
				if (!ipv4Text[i].getText().replaceAll(" ", "").equals("")) {
					checkIp[0] = true;
					search = true;
					ipIndexes.add(i);					
				}				
			}
			
			String ipv6Txt = ipv6Text.getText();
			if (!ipv6Text.getText().replaceAll(" ", "").equals("")) {
				checkIpv6[0] = true;
				search = true;
			}
			
			ArrayList<Integer> macIndexes = new ArrayList<Integer>();
			ArrayList<String> macTextArray = new ArrayList<String>();			
			// Starts at index 3 because the prefix bytes are fixed, so a position in macTextArray
			// is the macText index minus 3. Example: filling only the fifth byte gives macIndexes
			// [4] and its text at macTextArray[1].
			for (int i = 3; i < macText.length; i++) {
				macTextArray.add(macText[i].getText());
				if (!macText[i].getText().replaceAll(" ", "").equals("")) {
					checkMac[0] = true;
					search = true;
					macIndexes.add(i);					
				}				
			}
			
			// Each text filter reads its value and match type from textFilters. A missing filter
			// gives "" and -1, and a blank value leaves its flag off.
			String deviceNameText = textFilters.containsKey(al.bundle.getString("info.txt708")) ?
					(String)textFilters.get(al.bundle.getString("info.txt708")).getKey() : "";
			int deviceNameType = textFilters.containsKey(al.bundle.getString("info.txt708")) ?
					(Integer)textFilters.get(al.bundle.getString("info.txt708")).getValue() : -1;			
			if (!deviceNameText.replaceAll(" ", "").equals("")) {
				checkName[0] = true;
				search = true;
			}
			
			String inventoryStringText = textFilters.containsKey(al.bundle.getString("info.txt946")) ?
					(String)textFilters.get(al.bundle.getString("info.txt946")).getKey() : "";
			int inventoryStringType = textFilters.containsKey(al.bundle.getString("info.txt946")) ? 
					(Integer)textFilters.get(al.bundle.getString("info.txt946")).getValue() : -1;			
			if (!inventoryStringText.replaceAll(" ", "").equals("")) {
				checkInvStr[0] = true;
				search = true;
			}

			String hostnameText = textFilters.containsKey(al.bundle.getString("label.hostname")) ?
					(String)textFilters.get(al.bundle.getString("label.hostname")).getKey() : "";
			int hostnameType = textFilters.containsKey(al.bundle.getString("label.hostname")) ?
					(Integer)textFilters.get(al.bundle.getString("label.hostname")).getValue() : -1;			
			if (!hostnameText.replaceAll(" ", "").equals("")) {
				checkHostname[0] = true;
				search = true;
			}
			
			String locationText = textFilters.containsKey(al.bundle.getString("info.txt204")) ?
					(String)textFilters.get(al.bundle.getString("info.txt204")).getKey() : "";
			int locationType = textFilters.containsKey(al.bundle.getString("info.txt204")) ?		
					(Integer)textFilters.get(al.bundle.getString("info.txt204")).getValue() : -1;			
			if (!locationText.replaceAll(" ", "").equals("")) {
				checkLocation[0] = true;
				search = true;
			}
			
			String deviceSerialText = textFilters.containsKey(al.bundle.getString("ipReq.ser")) ?
					(String)textFilters.get(al.bundle.getString("ipReq.ser")).getKey() : "";
			int deviceSerialType = textFilters.containsKey(al.bundle.getString("ipReq.ser")) ?
					(Integer)textFilters.get(al.bundle.getString("ipReq.ser")).getValue() : -1;			
			if (!deviceSerialText.replaceAll(" ", "").equals("")) {
				checkSerial[0] = true;
				search = true;
			}
			
			String deviceFirmText = textFilters.containsKey(al.bundle.getString("info.txt37")) ?
					(String)textFilters.get(al.bundle.getString("info.txt37")).getKey() : "";
			int deviceFirmType = textFilters.containsKey(al.bundle.getString("info.txt37")) ?
					(Integer)textFilters.get(al.bundle.getString("info.txt37")).getValue() : -1;			
			if (!deviceFirmText.replaceAll(" ", "").equals("")) {
				checkFirm[0] = true;
				search = true;
			}
			
			String portAliasText = textFilters.containsKey(al.bundle.getString("info.txt712")) ?
					(String)textFilters.get(al.bundle.getString("info.txt712")).getKey() : "";
			int portAliasType = textFilters.containsKey(al.bundle.getString("info.txt712")) ?
					(Integer)textFilters.get(al.bundle.getString("info.txt712")).getValue() : -1;			
			if (!portAliasText.replaceAll(" ", "").equals("")) {
				checkPortAlias[0] = true;
				search = true;
			}
			
			// Looked up with the same literal label that was added to the filter list.
			String vlanAliasText = textFilters.containsKey("VLAN alias") ?
					(String)textFilters.get("VLAN alias").getKey() : "";
			int vlanAliasType = textFilters.containsKey("VLAN alias") ?
					(Integer)textFilters.get("VLAN alias").getValue() : -1;
			if (!vlanAliasText.replaceAll(" ", "").equals("")) {
				checkVlanAlias[0] = true;
				search = true;
			}
			
			String fullTextText = textFilters.containsKey(al.bundle.getString("fullTextSearch")) ?
					(String)textFilters.get(al.bundle.getString("fullTextSearch")).getKey() : "";
			int fullTextType = textFilters.containsKey(al.bundle.getString("fullTextSearch")) ?
					(Integer)textFilters.get(al.bundle.getString("fullTextSearch")).getValue() : -1;			
			if (!fullTextText.replaceAll(" ", "").equals("")) {
				checkFullText[0] = true;
				search = true;
			}
			
			ArrayList<Integer> ipAuthIndexes = new ArrayList<Integer>();
			ArrayList<String> authIpTextArray = new ArrayList<String>();
			for (int i = 0; i < authIpText.length; i++) {
				authIpTextArray.add(authIpText[i].getText());
				if (!authIpText[i].getText().replaceAll(" ", "").equals("")) {
					checkAuthIp[0] = true;
					search = true;
					ipAuthIndexes.add(i);					
				}
			}
			
			ArrayList<Integer> macAuthIndexes = new ArrayList<Integer>();
			ArrayList<String> authMacTextArray = new ArrayList<String>();
			for (int i = 0; i < authMacText.length; i++) {
				authMacTextArray.add(authMacText[i].getText());
				if (!authMacText[i].getText().replaceAll(" ", "").equals("")) {
					checkAuthMac[0] = true;
					search = true;
					macAuthIndexes.add(i);
				}
			}
			
			ArrayList<Integer> macTableIndexes = new ArrayList<Integer>();
			ArrayList<String> macTableTextArray = new ArrayList<String>();
			for (int i = 0; i < macTableText.length; i++) {
				macTableTextArray.add(macTableText[i].getText());
				if (!macTableText[i].getText().replaceAll(" ", "").equals("")) {
					checkMacTable[0] = true;
					search = true;
					macTableIndexes.add(i);
				}
			}
			
			String authUserNameText = authUserName.getText();
			if (!authUserName.getText().replaceAll(" ", "").equals("")) {
				checkAuthUser[0] = true;
				search = true;
			}
			
			// The RMON filter has no input of its own; ticking the box alone counts as a search
			// condition.
			if (btPortRmonErrors.getSelection()) {
				checkRmonPortErrors[0] = true;
				search = true;
			}
			
			final boolean or_option = btOrOption.getSelection();	
			
			final boolean case_sens = btCaseSensOption.getSelection();
			
			// Nothing starts when no filter has input; the else branch only clears the flag set
			// above.
			if (search) {				
				btSearch.setText(al.bundle.getString("info.txt205"));
				progressBar.setSelection(0);				
				btClearIn.setEnabled(false);
				btClearRes.setEnabled(false);
				btExportResultsToDeviceList.setEnabled(false);
				btExportResultsToFile.setEnabled(false);
				btClose.setEnabled(false);
				
				// Locks every input while the search runs; the thread unlocks them on the UI
				// thread when it stops or finishes.
				for (Text text : ipv4Text) {
					text.setEnabled(false);
				}
				
				ipv6Text.setEnabled(false);
				
				for (Text text : macText) {
					if (!text.equals(macText[0]) && !text.equals(macText[1]) && !text.equals(macText[2])) {
						text.setEnabled(false);
					}					
				}
				for (Text text : authIpText) {
					text.setEnabled(false);
				}
				for (Text text : authMacText) {
					text.setEnabled(false);
				}
				for (Text text : macTableText) {
					text.setEnabled(false);
				}
				btSkipUplinksPorts.setEnabled(false);
				// Options are copied into locals here on the UI thread, and the worker thread uses
				// these copies rather than the widgets.
				boolean skipUplinks = btSkipUplinksPorts.getSelection();
				btSkipMacNoUplinks.setEnabled(false);
				boolean skipMacNoUplinks = btSkipMacNoUplinks.getSelection();
				txtSkipMacNoUplinks.setEnabled(false);
				// An unparsable count leaves the limit at 1.
				int tmp = 1;
				try {
					tmp = Integer.parseInt(txtSkipMacNoUplinks.getText()); 
				} catch (Exception e) {}
				final int numberofMacsPerPort = tmp;
				
				authUserName.setEnabled(false);
				for (Button button : btAuthUserType) {
					button.setEnabled(false);
				}
				// Snapshot of the user-name match type: index 0 equals, 1 starts with, 2 contains.
				final boolean[] btAuthUserTypeArray = new boolean[] {
						btAuthUserType[0].getSelection(),
						btAuthUserType[1].getSelection(),
						btAuthUserType[2].getSelection() };				
				
				btAndOption.setEnabled(false);
				btOrOption.setEnabled(false);
				btCaseSensOption.setEnabled(false);
				
				// prepare device tree for search
				
				
				ArrayList<DevicesLogicTree.TreeNode> childDeviceNodeList = new ArrayList<DevicesLogicTree.TreeNode>();
				// Collects the nodes below the tree root and keeps the device nodes in a map keyed
				// by node name. Nodes that share a name contribute only the last one stored.
				DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodeList);
				final HashMap<String, DeviceObject> deviceList = new HashMap<String, DeviceObject>();
				for (DevicesLogicTree.TreeNode treeNode : childDeviceNodeList) {
					if (treeNode.isDevice()) {
						deviceList.put(treeNode.getTreeNodeName(), treeNode.getDeviceObject());
					}
				}
				
				// One progress step per gathered device.
				progressBar.setMaximum(deviceList.size());				
				
				// The keys are copied to an array so the thread walks a fixed snapshot in the
				// map's order.
				final Object[] keySet = deviceList.keySet().toArray();
				
				// start search thread
				
				searchThread = new Thread(new Runnable() {					
					public void run() {
						
						// Tests one device per pass. In AND mode each failing filter ends the pass
						// with continue. In OR mode filters only set test_or, and the check at the
						// end lists the device.
						for (int i = 0; i < keySet.length; i++) {
							
							// Stop request from the Search button: the form is re-enabled on the
							// UI thread and the loop is left. The code after the loop then runs as
							// well.
							if (searching == false) {
								
								sh.getDisplay().syncExec(new Runnable() {
									public void run() {										
										btSearch.setText(al.bundle.getString("info.txt720"));										
										btClearIn.setEnabled(true);
										btClearRes.setEnabled(true);
										btExportResultsToDeviceList.setEnabled(true);
										btExportResultsToFile.setEnabled(true);
										btClose.setEnabled(true);
										
										for (Text text : ipv4Text) {
											text.setEnabled(true);
										}										
										ipv6Text.setEnabled(true);
										for (Text text : macText) {
											if (!text.equals(macText[0]) && !text.equals(macText[1]) && !text.equals(macText[2])) {
												text.setEnabled(true);
											}											
										}
										for (Text text : authIpText) {
											text.setEnabled(true);
										}
										for (Text text : authMacText) {
											text.setEnabled(true);
										}
										for (Text text : macTableText) {
											text.setEnabled(true);
										}
										btSkipUplinksPorts.setEnabled(true);
										btSkipMacNoUplinks.setEnabled(true);
										txtSkipMacNoUplinks.setEnabled(true);
										authUserName.setEnabled(true);
										for (Button button : btAuthUserType) {
											button.setEnabled(true);
										}
										btAndOption.setEnabled(true);
										btOrOption.setEnabled(true);
										btCaseSensOption.setEnabled(true);
									}
								});
								
								searching = false;
								searchThread = null;
								
								break;
							}
							
							// Copied into a final local so the progress Runnable can use it; the
							// bar shows processed + 1 devices.
							final int processed = i;
															
							// Reset for each device. OR-mode tests only set it with |= and never
							// clear it, so one passing test is enough.
							boolean test_or = false;
							
							// Progress is posted only while the shell exists and isn't disposed.
							if (sh != null && !sh.isDisposed()) {
								sh.getDisplay().syncExec(new Runnable() {						
									public void run() {
										if (progressBar != null && !progressBar.isDisposed()) {
											progressBar.setSelection(processed + 1);
										}						
									}
								});
							}							
							
							final DeviceObject tmpDevObj = deviceList.get((String)keySet[i]);
							
							// A null device object skips all tests and adds no row.
							if (tmpDevObj != null) {
								
								// Devices without a valid IPv4 address aren't tested by this
								// filter, so in AND mode they aren't excluded by it.
								if (checkIp[0] && al.isValidIPv4(tmpDevObj.getDeviceAddress())) {
									// The address is split into four octets, and each filled
									// position is matched whole against its pattern, e.g. octet
									// "192" against 1[\d]{1,2}.
									String[] ipDev = tmpDevObj.getDeviceAddress().split("\\.");
									boolean test = true;
									for (int x = 0; x < ipIndexes.size(); x++) {
										
										if (!or_option) {
											if (!ipDev[ipIndexes.get(x)].matches(getIpSearchPattern(ipTextArray.get(ipIndexes.get(x))))) {
												test = false;
												break;
											}
										} else {											
											test_or |= ipDev[ipIndexes.get(x)].matches(getIpSearchPattern(ipTextArray.get(ipIndexes.get(x)))) ? true : false;
										}
										
									}
									if (!test && !or_option) {
										continue;
									}
								}
								
								if (checkIpv6[0]) {
									
									// Only the two switch types are tested. Any other device fails
									// this filter in AND mode and adds nothing to test_or in OR
									// mode.
									if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP || tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
										
										boolean test = false;
										
										if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {										
											String ipDev = tmpDevObj.getDeviceAddress();										
											if (al.isValidIPv6(ipDev) && al.isValidIPv6(ipv6Txt)) {
												try {
													// Comparing InetAddress objects instead of strings
													// makes different spellings of one address equal,
													// e.g. "fe80::1" and "fe80:0:0:0:0:0:0:1".
													InetAddress searchFor = Inet6Address.getByName(ipv6Txt);
													InetAddress testWith = Inet6Address.getByName(ipDev);
													if (!or_option) {
														if (searchFor.equals(testWith)) {
															test = true;
														}
													}
													else {
														test_or |= searchFor.equals(testWith) ? true : false; 
													}
												} catch (UnknownHostException e) {
													if (!or_option) {
														test = false;
													}
													else {
														test_or |= false;
													}
												}											
											} else {
												if (!or_option) {
													test = false;
												} else {
													test_or |= false;
												}
											}
										}
										else if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
											// XML switches report a list of IPv6 addresses. A
											// prefix length after "/" is cut off before parsing,
											// so "fe80::1/64" is compared as "fe80::1".
											ArrayList<String> ipv6 = XmlHandler.getXmlHandlerInstance().getValueList_stax(tmpDevObj, "ip_status",
													XmlHandler.xpath_status_ip_v6_status_ip);
											
											boolean foundIp = false;
											
											for (int x = 0; x < ipv6.size(); x++) {
												
												String ipDev = ipv6.get(x).indexOf("/") == -1 ? ipv6.get(x) : 
													ipv6.get(x).substring(0, ipv6.get(x).indexOf("/"));
												
												try {
													InetAddress searchFor = Inet6Address.getByName(ipv6Txt);
													InetAddress testWith = Inet6Address.getByName(ipDev);
													if (!or_option) {
														if (searchFor.equals(testWith)) {
															foundIp = true;
														}
													}
													else {
														test_or |= searchFor.equals(testWith) ? true : false; 
													}
												} catch (UnknownHostException e) {
													if (!or_option) {
														foundIp = false;
													}
													else {
														test_or |= false;
													}
												}
												
												// Stops at the first address that matches.
												if ((foundIp && !or_option) || (or_option && test_or)) {
													test = true;
													break;
												}
											}
										}
										
										if (!test && !or_option) {
											continue;
										}
										
									}
									else {
										if (!or_option) {
											continue;
										}
									}

								}
								
								if (checkMac[0]) {
									String[] macDev = null;															
									// The device MAC may use "-" or ":" separators; a MAC that
									// validates with neither leaves macDev null.
									String macAddress = tmpDevObj.getDeviceMac();		
									if (ApplicationLogic.getApplicationLogicInstance().isValidMac(macAddress, "-") || 
											ApplicationLogic.getApplicationLogicInstance().isValidMac(macAddress, ":")) {
										macDev = macAddress.contains("-") ? macAddress.split("-") : macAddress.split(":");
									}
									
									// A device without a six-part MAC is skipped here in both AND
									// and OR mode.
									if (macDev != null && macDev.length == 6) {
										
										boolean test = true;
										for (int x = 0; x < macIndexes.size(); x++) {
											
											if (!or_option) {
												// The search text is upper-cased before conversion,
												// and the position minus 3 finds the entry in
												// macTextArray.
												if (!macDev[macIndexes.get(x)].matches(
														getMacSearchPattern(macTextArray.get(macIndexes.get(x) - 3).
																toUpperCase(Locale.ENGLISH)))) {
													test = false;		
													break;
												}
											} else {											
												test_or |= macDev[macIndexes.get(x)].matches(
														getMacSearchPattern(macTextArray.get(macIndexes.get(x) - 3).
																toUpperCase(Locale.ENGLISH))) ? true : false;
											}
											
										}
										if (!test && !or_option) {
											continue;
										}										
									} else {
										continue;
									}
								}
								
								if (checkName[0]) {
									// The device matches if either the value under frame M and key
									// UDS or the device name passes. Match type 0 compares for
									// equality, 1 by prefix and 2 by substring.
									String hardwareName = case_sens ? tmpDevObj.getUdpData("M", "UDS") :
										tmpDevObj.getUdpData("M", "UDS").toUpperCase(Locale.getDefault());
									String softwareName = case_sens ? tmpDevObj.getDeviceName() :
										tmpDevObj.getDeviceName().toUpperCase(Locale.getDefault());
									String checkString = case_sens ? deviceNameText :
										deviceNameText.toUpperCase(Locale.getDefault());	
									if (deviceNameType == 0) {									
										if (!or_option) {
											if (!hardwareName.equals(checkString) && 
													!softwareName.equals(checkString) && 
													!or_option) {
												continue;
											}
										} else {
											if (hardwareName.equals(checkString) || softwareName.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceNameType == 1) {
										if (!or_option) {
											if (!hardwareName.startsWith(checkString) && 
													!softwareName.startsWith(checkString) && 
													!or_option) {
												continue;
											}
										} else {
											if (hardwareName.startsWith(checkString) || softwareName.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceNameType == 2) {
										if (!or_option) {
											if (!hardwareName.contains(checkString) && 
													!softwareName.contains(checkString) && !or_option) {
												continue;
											}
										} else {
											if (hardwareName.contains(checkString) || softwareName.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									}
								}

								if (checkInvStr[0]) {
									// The inventory, location and hostname filters follow the same
									// scheme with one field each.
									String inventory = case_sens ? tmpDevObj.getDeviceInventoryString() :
										tmpDevObj.getDeviceInventoryString().toUpperCase(Locale.getDefault());
									String checkString = case_sens ? inventoryStringText :
										inventoryStringText.toUpperCase(Locale.getDefault());
									
									if (inventoryStringType == 0) {										
										if (!or_option) {
											if (!inventory.equals(checkString)) {
												continue;
											}
										} else {
											if (inventory.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (inventoryStringType == 1) {
										if (!or_option) {
											if (!inventory.startsWith(checkString)) {
												continue;
											}
										} else {
											if (inventory.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (inventoryStringType == 2) {
										if (!or_option) {
											if (!inventory.contains(checkString)) {
												continue;
											}
										} else {
											if (inventory.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}							
									}
								}

								if (checkLocation[0]) {
									String location = case_sens ? tmpDevObj.getDeviceLocation() :
										tmpDevObj.getDeviceLocation().toUpperCase(Locale.getDefault());
									String checkString = case_sens ? locationText :
										locationText.toUpperCase(Locale.getDefault());
									if (locationType == 0) {									
										if (!or_option) {
											if (!location.equals(checkString)) {
												continue;
											}
										} else {
											if (location.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (locationType == 1) {
										if (!or_option) {
											if (!location.startsWith(checkString)) {
												continue;
											}
										} else {
											if (location.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (locationType == 2) {
										if (!or_option) {
											if (!location.contains(checkString)) {
												continue;
											}
										} else {
											if (location.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}							
									}
								}

								if (checkHostname[0]) {
									String hostname = case_sens ? tmpDevObj.getDeviceHostname() :
										tmpDevObj.getDeviceHostname().toUpperCase(Locale.getDefault());
									String checkString = case_sens ? hostnameText :
										hostnameText.toUpperCase(Locale.getDefault());
									if (hostnameType == 0) {									
										if (!or_option) {
											if (!hostname.equals(checkString)) {
												continue;
											}
										} else {
											if (hostname.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (hostnameType == 1) {
										if (!or_option) {
											if (!hostname.startsWith(checkString)) {
												continue;
											}
										} else {
											if (hostname.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (hostnameType == 2) {
										if (!or_option) {
											if (!hostname.contains(checkString)) {
												continue;
											}
										} else {
											if (hostname.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}							
									}
								}

								if (checkSerial[0]) {
									// Serial numbers are compared upper-cased on both sides,
									// whatever the case option says.
									String serial = tmpDevObj.getDeviceSerialNo().toUpperCase(Locale.getDefault());									
									String checkString = deviceSerialText.toUpperCase(Locale.getDefault());
									if (deviceSerialType == 0) {									
										if (!or_option) {
											if (!serial.equals(checkString)) {
												continue;
											}
										} else {
											if (serial.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceSerialType == 1) {
										if (!or_option) {
											if (!serial.startsWith(checkString)) {
												continue;
											}
										} else {
											if (serial.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceSerialType == 2) {
										if (!or_option) {
											if (!serial.contains(checkString)) {
												continue;
											}
										} else {
											if (serial.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}							
									}
								}

								if (checkFirm[0]) {
									// Firmware versions are also compared upper-cased on both
									// sides.
									String firm = tmpDevObj.getDeviceFirmwareVersion().toUpperCase(Locale.getDefault());									
									String checkString = deviceFirmText.toUpperCase(Locale.getDefault());
									if (deviceFirmType == 0) {									
										if (!or_option) {
											if (!firm.equals(checkString)) {
												continue;
											}
										} else {
											if (firm.equals(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceFirmType == 1) {
										if (!or_option) {
											if (!firm.startsWith(checkString)) {
												continue;
											}
										} else {
											if (firm.startsWith(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}										
									} else if (deviceFirmType == 2) {
										if (!or_option) {
											if (!firm.contains(checkString)) {
												continue;
											}
										} else {
											if (firm.contains(checkString)) {
												test_or |= true;
											} else {
												test_or |= false;
											}
										}							
									}
								}

								// Port aliases are tested only where alias data is present: frame
								// U on UDP switches, port_config on XML switches.
								if (checkPortAlias[0] && 
										((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && tmpDevObj.checkDeviceUdpDataFrame("U")) ||
												(tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDevObj.checkDeviceXmlDataFrame("port_config")))) {
									String checkString = case_sens ? portAliasText : portAliasText.toUpperCase(Locale.getDefault());
									boolean found = false;
									if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {										
										// UDP switches are read at PA1 to PA16; in AND mode the
										// first matching alias ends the scan.
										for (int x = 1; x <= 16; x++) {
											String hardwarePortAliasString = case_sens ? tmpDevObj.getUdpData("U", "PA" + x) :
												tmpDevObj.getUdpData("U", "PA" + x).toUpperCase(Locale.getDefault());										
											if (portAliasType == 0) {									
												if (!or_option) {
													if (hardwarePortAliasString.equals(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.equals(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (portAliasType == 1) {
												if (!or_option) {
													if (hardwarePortAliasString.startsWith(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.startsWith(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (portAliasType == 2) {
												if (!or_option) {
													if (hardwarePortAliasString.contains(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.contains(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											}
										}
									} else if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
										// XML switches give the port count in hardware_status, and
										// aliases are read by index 0 to count - 1. An unparsable
										// count means zero ports, so no alias is found.
										String value = XmlHandler.getXmlHandlerInstance().getValue_stax(tmpDevObj, "hardware_status",
												XmlHandler.xpath_status_hardware_num_of_ports);
										int num_of_ports = 0;
										try {
											num_of_ports = Integer.parseInt(value);
										} catch (Exception e) {}
										for (int x = 0; x < num_of_ports; x++) {
											value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmpDevObj, "port_config",
													XmlHandler.xpath_config_port_config_alias, x);											
											String hardwarePortAliasString = case_sens ? value : value.toUpperCase(Locale.getDefault());										
											if (portAliasType == 0) {									
												if (!or_option) {
													if (hardwarePortAliasString.equals(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.equals(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (portAliasType == 1) {
												if (!or_option) {
													if (hardwarePortAliasString.startsWith(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.startsWith(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (portAliasType == 2) {
												if (!or_option) {
													if (hardwarePortAliasString.contains(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwarePortAliasString.contains(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											}	
										}
									}
									if (!found && !or_option) {
										continue;
									}
								} else if (checkPortAlias[0] && !tmpDevObj.checkDeviceUdpDataFrame("U") && !or_option) {
									continue;
								}

								if (checkVlanAlias[0] && 
										((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && (tmpDevObj.checkDeviceUdpDataFrame("V") ||
												tmpDevObj.checkDeviceUdpDataFrame("W"))) || 
												(tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDevObj.checkDeviceXmlDataFrame("vlan_config")))) {
									String checkString = case_sens ? vlanAliasText : vlanAliasText.toUpperCase(Locale.getDefault());
									boolean found = false;
									if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
										// Sixteen VLAN slots are read unless both frames L and W
										// are present; then the count comes from L/VLF, and a
										// parse failure keeps 16.
										int vlanNo = 16;
										if (tmpDevObj.checkDeviceUdpDataFrame("L") && tmpDevObj.checkDeviceUdpDataFrame("W")) {
											try {
												vlanNo = Integer.parseInt(tmpDevObj.getUdpData("L", "VLF"));
											} catch (Exception e) {}
										}										
										for (int x = 1; x <= vlanNo; x++) {
											String tmp = null;
											// Without frame W, aliases are read from V/AVID1..n;
											// with W, from W/ALIAS_ENTRY0..n-1, hence x - 1. An
											// alias is used only when V/VEEXF is "1" or "2".
											// Otherwise it is "", which can't match because the
											// filter value holds a character other than a space.
											if (!tmpDevObj.checkDeviceUdpDataFrame("W")) {
												tmp = tmpDevObj.getUdpData("V", "VEEXF").equals("1") ||
														tmpDevObj.getUdpData("V", "VEEXF").equals("2") ?																										
														tmpDevObj.getUdpData("V", "AVID" + x) : "";												
											} else {
												tmp = tmpDevObj.getUdpData("V", "VEEXF").equals("1") ||
														tmpDevObj.getUdpData("V", "VEEXF").equals("2") ?																										
														tmpDevObj.getUdpData("W", "ALIAS_ENTRY" + (x - 1)) : "";
											}
											if (tmp != null) {
												String hardwareVlanAliasString = case_sens ? tmp : tmp.toUpperCase(Locale.getDefault());										
												if (vlanAliasType == 0) {									
													if (!or_option) {
														if (hardwareVlanAliasString.equals(checkString)) {
															found = true;
															break;
														}
													} else {
														if (hardwareVlanAliasString.equals(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												} else if (vlanAliasType == 1) {
													if (!or_option) {
														if (hardwareVlanAliasString.startsWith(checkString)) {
															found = true;
															break;
														}
													} else {
														if (hardwareVlanAliasString.startsWith(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												} else if (vlanAliasType == 2) {
													if (!or_option) {
														if (hardwareVlanAliasString.contains(checkString)) {
															found = true;
															break;
														}
													} else {
														if (hardwareVlanAliasString.contains(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												}	
											}											
										}
									} else if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
										// XML switches give the whole alias list from vlan_config.
										ArrayList<String> values = XmlHandler.getXmlHandlerInstance().
												getValueList_stax(tmpDevObj, "vlan_config",
														XmlHandler.xpath_config_vlan_filter_config_alias);
										for (int x = 0; x < values.size(); x++) {
											String hardwareVlanAliasString = case_sens ? values.get(x) : values.get(x).toUpperCase(Locale.getDefault());										
											if (vlanAliasType == 0) {									
												if (!or_option) {
													if (hardwareVlanAliasString.equals(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwareVlanAliasString.equals(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (vlanAliasType == 1) {
												if (!or_option) {
													if (hardwareVlanAliasString.startsWith(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwareVlanAliasString.startsWith(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											} else if (vlanAliasType == 2) {
												if (!or_option) {
													if (hardwareVlanAliasString.contains(checkString)) {
														found = true;
														break;
													}
												} else {
													if (hardwareVlanAliasString.contains(checkString)) {
														test_or |= true;
													} else {
														test_or |= false;
													}
												}									
											}	
										}
									}
									if (!found && !or_option) {
										continue;
									}
								} else if (checkVlanAlias[0] && !tmpDevObj.checkDeviceUdpDataFrame("V") && !tmpDevObj.checkDeviceUdpDataFrame("W") && !or_option) {
									continue;
								}

								// Full-text search needs frame M; devices without it fail the
								// filter in AND mode.
								if (checkFullText[0] && tmpDevObj.checkDeviceUdpDataFrame("M")) {
									String checkString = case_sens ? fullTextText : fullTextText.toUpperCase(Locale.getDefault());
									boolean found = false;

									String articleNumber = tmpDevObj.getUdpData("M", "ARTNO");
									// The port count comes from the article number and sets how
									// many port aliases are read.
									int portCount = Switch.getPortCount(articleNumber);			

									// The three server counts default to 4 and are replaced from
									// frames T, C and D when present. A NumberFormatException
									// stops the remaining replacements, so those counts keep their
									// defaults.
									int trapDestSrvCount = 4;
									int radiusSrvCount = 4;
									int syslogSrvCount = 4;
									try {
										if (tmpDevObj.checkDeviceUdpDataFrame("T")) {
											trapDestSrvCount = Integer.parseInt(tmpDevObj.getUdpData("T", "STFUD"));
										}
										if (tmpDevObj.checkDeviceUdpDataFrame("C")) {
											radiusSrvCount = Integer.parseInt(tmpDevObj.getUdpData("C", "RGU"));
										}
										if (tmpDevObj.checkDeviceUdpDataFrame("D")) {
											syslogSrvCount = Integer.parseInt(tmpDevObj.getUdpData("D", "SGU"));
										}
									} catch (NumberFormatException e) {}

									// frame id, optionally followed by ":" and the number of indexed keys
									String[] frame = new String[] { "M", "M", 
											"M", "M", "M",
											"M", "M", "M",
											"M", "M", "M",
											"M", "L", "L", 
											"P", "P", "U:" + portCount, 
											"V:16", "W:64",
											"T:" + trapDestSrvCount, "T:" + trapDestSrvCount,
											"T:" + trapDestSrvCount, "C:" + radiusSrvCount,
											"C:" + radiusSrvCount, "C:" + radiusSrvCount,
											"D:" + syslogSrvCount, "D:" + syslogSrvCount };

									// key runs parallel to frame: entry x is read from frame[x],
									// so both arrays must keep the same length (27) and order. A
									// count after ":" repeats the key with an index. For example,
									// "W:64" with ALIAS_ENTRY reads ALIAS_ENTRY0 to ALIAS_ENTRY63,
									// and "T:4" with STA reads STA1 to STA4.
									String[] key = new String[] { "CONSP", "GATE",
											"MASK", "IP", "MAC", "SERNO",
											"UDS", "ARTNO", "SREV", 
											"GRP", "CONTACT", "LOCATION", 
											"IS", "HWS", "GC", 
											"SC", "PA", "AVID", 
											"ALIAS_ENTRY", "STA", 
											"STI", "STC", "RSA", "RSI",
											"RSS", "SSA", "SSI" };

									// Labelled so the first AND-mode match leaves both loops at
									// once.
									frameLoop:
										for (int x = 0; x < frame.length; x++) {
											String frameId = frame[x].indexOf(":") != -1 ? 
													frame[x].substring(0, frame[x].indexOf(":")) : frame[x];											
											int repeat = frame[x].indexOf(":") != -1 ? 
													Integer.parseInt(frame[x].substring(frame[x].indexOf(":") + 1)) : 1;
													for (int y = 1; y <= repeat; y++) {
														String keyId = repeat == 1 ? key[x] : key[x] + (key[x].equals("ALIAS_ENTRY") ? y - 1 : y);	

														// Frames the device lacks are skipped key by key.
														if (tmpDevObj.checkDeviceUdpDataFrame(frameId)) {

															String searchString = case_sens ? tmpDevObj.getUdpData(frameId, keyId) :
																tmpDevObj.getUdpData(frameId, keyId).toUpperCase(Locale.getDefault());																	
															if (fullTextType == 0) {									
																if (!or_option) {
																	if (searchString.equals(checkString)) {
																		found = true;
																		break frameLoop;
																	}
																} else {
																	if (searchString.equals(checkString)) {
																		test_or |= true;
																	} else {
																		test_or |= false;
																	}
																}									
															} else if (fullTextType == 1) {
																if (!or_option) {
																	if (searchString.startsWith(checkString)) {
																		found = true;
																		break frameLoop;
																	}
																} else {
																	if (searchString.startsWith(checkString)) {
																		test_or |= true;
																	} else {
																		test_or |= false;
																	}
																}									
															} else if (fullTextType == 2) {
																if (!or_option) {
																	if (searchString.contains(checkString)) {
																		found = true;
																		break frameLoop;
																	}
																} else {
																	if (searchString.contains(checkString)) {
																		test_or |= true;
																	} else {
																		test_or |= false;
																	}
																}									
															}					
														}
													}
										}

									if (!found && !or_option) {
										continue;
									}
								} else if (checkFullText[0] && !tmpDevObj.checkDeviceUdpDataFrame("M") && !or_option) {
									continue;
								}

								// UDP switches enter this block whenever frame R1 exists; XML
								// switches need pacc_status and at least one auth filter. Inside,
								// each auth filter runs only when it is set.
								if ((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && tmpDevObj.checkDeviceUdpDataFrame("R1")) ||
										(tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDevObj.checkDeviceXmlDataFrame("pacc_status") &&
												(checkAuthIp[0] || checkAuthMac[0] || checkAuthUser[0]))) {

									if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
										// Counts how many of the frames R1 to R19 exist; the loops
										// below then try R1 to R<count>.
										int counter = 0;
										for (int x = 1; x < 20; x++) {
											if (tmpDevObj.checkDeviceUdpDataFrame("R" + x)) {
												counter++;											
											}
										}

										// The number of users per frame comes from R1/AU, or 4 if
										// that doesn't parse.
										int au_count = 4;
										try {
											au_count = Integer.parseInt(tmpDevObj.getUdpData("R1", "AU"));
										} catch (NumberFormatException e) {

										}										

										if (checkAuthIp[0]) {
											boolean foundIp = false;
											for (int x = 1; x <= counter; x++) {
												if (tmpDevObj.checkDeviceUdpDataFrame("R" + x)) {

													authIpLoop:
														for (int y = 1; y <= au_count; y ++) {
															// Each user's address is split into octets, and the
															// filled positions are matched as in the device IPv4
															// filter.
															String[] ipDev =  tmpDevObj.getUdpData("R" + x, "UIP" + y).split("\\.");
															boolean testIp = true;
															for (int z = 0; z < ipAuthIndexes.size(); z++) {

																if (!or_option) {
																	if (!ipDev[ipAuthIndexes.get(z)].matches(
																			getIpSearchPattern(authIpTextArray.get(ipAuthIndexes.get(z))))) {
																		testIp = false;			
																		break;
																	}
																} else {
																	if (ipDev[ipAuthIndexes.get(z)].matches(
																			getIpSearchPattern(authIpTextArray.get(ipAuthIndexes.get(z))))) {
																		test_or |= true;	
																	} else {
																		test_or |= false;
																	}
																}																

															}
															if (testIp && !or_option) {
																foundIp = true;
																break;
															} else if (or_option && test_or) {
																foundIp = true;																
																break;
															}
														}
													if (foundIp) {
														break;
													}
												}
											}
											if (!foundIp && !or_option) {
												continue;
											}
										}

										if (checkAuthMac[0]) {
											boolean foundMac = false;
											for (int x = 1; x <= counter; x++) {
												if (tmpDevObj.checkDeviceUdpDataFrame("R" + x)) {
													for (int y = 1; y <= au_count; y ++) {
														// A user MAC must use "-", have six parts and
														// validate as a MAC; in AND mode other entries are
														// passed over.
														String[] macDev =  tmpDevObj.getUdpData("R" + x, 
																"UMAC" + y).split("-");										
														if (macDev.length == 6 && ApplicationLogic.getApplicationLogicInstance().isValidMac(
																tmpDevObj.getUdpData("R" + x, "UMAC" + y), "-")) {
															boolean testMac = true;
															for (int z = 0; z < macAuthIndexes.size(); z++) {

																if (!or_option) {
																	if (!macDev[macAuthIndexes.get(z)].matches(getMacSearchPattern(
																			authMacTextArray.get(macAuthIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
																		testMac = false;			
																		break;
																	}
																} else {
																	if (macDev[macAuthIndexes.get(z)].matches(getMacSearchPattern(
																			authMacTextArray.get(macAuthIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
																		test_or |= true;	
																	} else {
																		test_or |= false;
																	}
																}																

															}
															if (testMac && !or_option) {
																foundMac = true;			
																break;
															} else if (or_option && test_or) {
																foundMac = true;																
																break;
															}
														} else {
															if (!or_option) {
																continue;
															}
														}
													}
													if (foundMac) {
														break;
													}
												}
											}
											if (!foundMac && !or_option) {
												continue;
											}
										}

										if (checkAuthUser[0]) {
											boolean foundUser = false;
											for (int x = 1; x <= counter; x++) {
												if (tmpDevObj.checkDeviceUdpDataFrame("R" + x)) {
													for (int y = 1; y <= au_count; y ++) {
														// Compared across every frame and user slot, with
														// the match type taken from the radio snapshot.
														String checkString = case_sens ? authUserNameText : authUserNameText.
																toUpperCase(Locale.getDefault());
														String hardwareString = case_sens ? tmpDevObj.getUdpData("R" + x, "UN" + y) :
															tmpDevObj.getUdpData("R" + x, "UN" + y).
															toUpperCase(Locale.getDefault());										

														if (btAuthUserTypeArray[0]) {									
															if (!or_option) {
																if (hardwareString.equals(checkString)) {
																	foundUser = true;
																	break;
																}
															} else {
																if (hardwareString.equals(checkString)) {
																	test_or |= true;
																} else {
																	test_or |= false;
																}
															}									
														} else if (btAuthUserTypeArray[1]) {
															if (!or_option) {
																if (hardwareString.startsWith(checkString)) {
																	foundUser = true;
																	break;
																}
															} else {
																if (hardwareString.startsWith(checkString)) {
																	test_or |= true;
																} else {
																	test_or |= false;
																}
															}									
														} else if (btAuthUserTypeArray[2]) {
															if (!or_option) {
																if (hardwareString.contains(checkString)) {
																	foundUser = true;
																	break;
																}
															} else {
																if (hardwareString.contains(checkString)) {
																	test_or |= true;
																} else {
																	test_or |= false;
																}
															}									
														}	
													}
													if (foundUser && !or_option) {
														break;
													}
												}
											}
											if (!foundUser && !or_option) {
												continue;
											}
										}

									} else if (tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
										if (checkAuthMac[0]) {
											// XML switches list user MACs in three places (port
											// MAC status, 802.1X status and user status). The
											// lists are joined, and any that is null is left out.
											ArrayList<String> port_mac = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_port_mac_status_user_mac);
											ArrayList<String> port_802 = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_port_802_1x_status_user_mac);
											ArrayList<String> user = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_user_status_user_mac);

											ArrayList<String> combined = new ArrayList<String>();
											if (port_mac != null) {
												combined.addAll(port_mac);
											}
											if (port_802 != null) {
												combined.addAll(port_802);
											}
											if (user != null) {
												combined.addAll(user);
											}
											boolean foundMac = false;											
											for (int x = 0; x < combined.size(); x++) {
												// The separator may be ":" or "-", and the entry
												// must also validate as a MAC before its bytes are
												// compared.
												String[] macDev = combined.get(x).contains(":") ?
														combined.get(x).split(":") : combined.get(x).split("-");
												if (macDev.length == 6 && (ApplicationLogic.getApplicationLogicInstance().
														isValidMac(combined.get(x), "-") ||
														ApplicationLogic.getApplicationLogicInstance().
														isValidMac(combined.get(x), ":"))) {
													boolean testMac = true;
													for (int z = 0; z < macAuthIndexes.size(); z++) {
														if (!or_option) {
															if (!macDev[macAuthIndexes.get(z)].matches(getMacSearchPattern(
																	authMacTextArray.get(macAuthIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
																testMac = false;			
																break;
															}
														} else {
															if (macDev[macAuthIndexes.get(z)].matches(getMacSearchPattern(
																	authMacTextArray.get(macAuthIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
																test_or |= true;	
															} else {
																test_or |= false;
															}
														}
													}
													if (testMac && !or_option) {
														foundMac = true;			
														break;
													} else if (or_option && test_or) {
														foundMac = true;																
														break;
													}
												} else {
													if (!or_option) {
														continue;
													}
												}
											}
											if (!foundMac && !or_option) {
												continue;
											}
										}

										if (checkAuthUser[0]) {
											// User names are gathered from the same three
											// pacc_status sources.
											ArrayList<String> port_mac = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_port_mac_status_user_name);
											ArrayList<String> port_802 = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_port_802_1x_status_user_name);
											ArrayList<String> user = XmlHandler.getXmlHandlerInstance().
													getValueList_stax(tmpDevObj, "pacc_status",
															XmlHandler.xpath_status_pacc_user_status_user_name);

											ArrayList<String> combined = new ArrayList<String>();
											if (port_mac != null) {
												combined.addAll(port_mac);
											}
											if (port_802 != null) {
												combined.addAll(port_802);
											}
											if (user != null) {
												combined.addAll(user);
											}

											boolean foundUser = false;
											for (int x = 0; x < combined.size(); x++) {
												String checkString = case_sens ? authUserNameText : authUserNameText.
														toUpperCase(Locale.getDefault());
												String hardwareString = case_sens ? combined.get(x) :
													combined.get(x).
													toUpperCase(Locale.getDefault());										

												if (btAuthUserTypeArray[0]) {									
													if (!or_option) {
														if (hardwareString.equals(checkString)) {
															foundUser = true;
															break;
														}
													} else {
														if (hardwareString.equals(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												} else if (btAuthUserTypeArray[1]) {
													if (!or_option) {
														if (hardwareString.startsWith(checkString)) {
															foundUser = true;
															break;
														}
													} else {
														if (hardwareString.startsWith(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												} else if (btAuthUserTypeArray[2]) {
													if (!or_option) {
														if (hardwareString.contains(checkString)) {
															foundUser = true;
															break;
														}
													} else {
														if (hardwareString.contains(checkString)) {
															test_or |= true;
														} else {
															test_or |= false;
														}
													}									
												}	
											}

											if (!foundUser && !or_option) {
												continue;
											}
										}

									}
								} else if (!tmpDevObj.checkDeviceUdpDataFrame("R1") &&
										!tmpDevObj.checkDeviceXmlDataFrame("pacc_status") &&
										(checkAuthIp[0] || checkAuthMac[0] || checkAuthUser[0]) && !or_option) {
									// An auth filter is set, but the device has neither R1 nor
									// pacc_status: AND mode skips it.
									continue;
								}

								// Port and MAC of the matched table entry, kept in one-element
								// arrays for the result Runnable. Both must be non-null for the
								// detail column to show them.
								final String[] macPortNumber = new String[] { null };
								final String[] foundedMac = new String[] { null };
								if ((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && tmpDevObj.checkDeviceUdpDataFrame("N")) &&
										checkMacTable[0]) {

									int counter = 0;
									try {
										// Number of used MAC table entries; when it doesn't parse
										// it stays 0, and no entry is checked.
										counter = Integer.parseInt(tmpDevObj.getUdpData("N", "USED_SETS"));
									} catch (Exception e) {
									}

									boolean foundMac = false;
									// macCounter counts the entries read so far in this loop for
									// each raw port number. matchedMac and matchedPort keep the
									// first match, because foundedMac and macPortNumber are
									// overwritten for every entry.
									HashMap<Integer, Integer> macCounter = new HashMap<Integer, Integer>();
									String matchedMac = null;
									String matchedPort = null;
									macTableLoop:
									for (int x = 1; x <= counter; x++) {
										String[] macDev =  tmpDevObj.getUdpData("N", "MAC_ENTRY" + (x - 1)).split("-");
										boolean wasFound = foundMac;
										String articleNo = tmpDevObj.getUdpData("M", "ARTNO");
										// Bit n-1 of this mask marks port n as an uplink for the
										// switch's article number.
										final int portMask = Switch.getNoUplinkPortMask(articleNo);
										foundedMac[0] = tmpDevObj.getUdpData("N", "MAC_ENTRY" + (x - 1));
										macPortNumber[0] = tmpDevObj.getUdpData("N", "PORT_NUMBER_ENTRY" + (x - 1));
										try {
											int tmp = Integer.parseInt(macPortNumber[0]);
											// Raw port numbers are mapped to display names around
											// the manager's bit index. The number one above it
											// shows as "M", higher numbers shift down by one, and
											// lower ones stay. If the index were 8, raw 9 shows
											// "M", raw 10 shows "9" and raw 3 shows "3". Raw 255
											// isn't counted and means no port.
											int managerIndex = Switch.getPortVlanMemberBitNo(articleNo, 0);
											if (tmp != 255) {
												if (tmp - 1 == managerIndex) {
													macPortNumber[0] = "M";
												}
												else if (tmp - 1 > managerIndex) {
													macPortNumber[0] = (tmp - 1) + "";
												}
												else {
													macPortNumber[0] = tmp + "";
												}
												// counter of macs per port
												if (macCounter.containsKey(tmp)) {
													int cnt = macCounter.get(tmp);
													cnt++;
													macCounter.put(tmp, cnt);
												}
												else {
													macCounter.put(tmp, 1);
												}
											}
										} catch (Exception e) {
											macPortNumber[0] = macPortNumber[0].equals("255") ? null : macPortNumber[0];
										}
										if (macPortNumber[0].equals("255")) {
											macPortNumber[0] = null;
											foundedMac[0] = null;
										} else {
											if (skipUplinks) {
												int macPorNumberInt = 0;
												try {
													macPorNumberInt = Integer.parseInt(macPortNumber[0]);
													// Uplink check on the display number. Example: with
													// mask 0b1100, port 3 tests bit 2, which is set, so
													// the entry is dropped. "M" doesn't parse as a
													// number and is dropped as well.
													if ((portMask & (1 << (macPorNumberInt - 1))) != 0) {
														macPortNumber[0] = null;
														foundedMac[0] = null;
														continue;
													}
												} catch (Exception e) {
													macPortNumber[0] = null;
													foundedMac[0] = null;
													continue;
												}
											}
										
											if (macDev.length == 6 && ApplicationLogic.getApplicationLogicInstance().isValidMac
													(tmpDevObj.getUdpData("N", "MAC_ENTRY" + (x - 1)), "-")) {
												boolean testMac = true;
												for (int z = 0; z < macTableIndexes.size(); z++) {
													if (!or_option) {
														if (!macDev[macTableIndexes.get(z)].matches(getMacSearchPattern(
																macTableTextArray.get(macTableIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
															testMac = false;			
															break;
														} 
													} else {
														if (macDev[macTableIndexes.get(z)].matches(getMacSearchPattern(
																macTableTextArray.get(macTableIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
															test_or |= true;	
														} else {
															test_or |= false;
														}
													}
												}
												if (testMac && !or_option) {
													foundMac = true;			
													// With the per-port limit on, the loop keeps going,
													// so later entries can update the counts and the
													// result.
													if (!skipMacNoUplinks) {
														break macTableLoop;	
													}
												} else if (or_option && test_or) {
													foundMac = true;	
													if (!skipMacNoUplinks) {
														break macTableLoop;	
													}												 															
												}											
											} else {
												if (!or_option) {
													continue;
												}
											}		
											// Stores the entry that first turned foundMac true.
											if (foundMac && !wasFound) {
												matchedMac = foundedMac[0];
												matchedPort = macPortNumber[0];
											}
											if (foundMac && !skipMacNoUplinks) {
												break;
											} else if (skipMacNoUplinks) {
												// With the limit on, a match is withdrawn when the
												// current entry's port has more entries so far than
												// the limit. For example, with a limit of 1, the
												// second MAC seen on port 5 sets foundMac back to
												// false.
												try {					
													int noOfMacs = macCounter.get(Integer.parseInt(tmpDevObj.getUdpData("N", "PORT_NUMBER_ENTRY" + (x - 1))));
													if (noOfMacs > numberofMacsPerPort) {
														foundMac = false;
													}														
												} catch (Exception e) {
													// ignore
												}	
											}
										}
									}
									if (!foundMac && !or_option) {
										continue;
									}

									// Puts the first matched entry back, since the loop leaves the
									// last entry it read in the arrays.
									if (foundMac && matchedMac != null) {
										foundedMac[0] = matchedMac;
										macPortNumber[0] = matchedPort;
									}
								} else if ((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDevObj.checkDeviceXmlDataFrame("mac_status")) &&
										checkMacTable[0]) {

									// XML switches give parallel lists of MACs and port indexes.
									// Each MAC is upper-cased, and its port index is turned into
									// slot/port text through hardware_status, or null if that
									// lookup fails.
									ArrayList<String> macs = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(tmpDevObj, "mac_status",
													XmlHandler.xpath_status_mac_mac_table_mac);
									ArrayList<String> ports = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(tmpDevObj, "mac_status",
													XmlHandler.xpath_status_mac_mac_table_port);

									boolean foundMac = false;									
									if (macs != null) {

										for (int x = 0; x < macs.size(); x++) {
											foundedMac[0] = macs.get(x).toUpperCase();											
											String[] macDev = 
													foundedMac[0].contains("-") ?
															foundedMac[0].split("-") :
																foundedMac[0].split(":");																	
											macPortNumber[0] = ports.get(x);
											try {					
												String slot = XmlHandler.getXmlHandlerInstance().
														getValueIndexed_stax(tmpDevObj, "hardware_status",
																XmlHandler.xpath_status_hardware_port_info_user_slot,
																Short.parseShort(ports.get(x)));
												String port = XmlHandler.getXmlHandlerInstance().
														getValueIndexed_stax(tmpDevObj, "hardware_status",
																XmlHandler.xpath_status_hardware_port_info_user_port,
																Short.parseShort(ports.get(x)));
												macPortNumber[0] = slot + "/" + port;
											} catch (Exception e) {
												macPortNumber[0] = null;
											}
											if (skipUplinks) {
												try {					
													String role = XmlHandler.getXmlHandlerInstance().
															getValueIndexed_stax(tmpDevObj, "port_config",
																	XmlHandler.xpath_config_port_config_role,
																	Short.parseShort(ports.get(x)));
													// Ports whose role in port_config is "2" or "3" are
													// treated as uplinks and skipped. A failed role
													// lookup is logged, and that entry is skipped too.
													if (role.equals("2") || role.equals("3")) {
														macPortNumber[0] = null;
														foundedMac[0] = null;
														continue;
													}
												} catch (Exception e) {
													NmpLogManager.getLogManager().debugLog(e);	
													macPortNumber[0] = null;
													foundedMac[0] = null;
													continue;
												} 											
											} 

											if (skipMacNoUplinks) {
												// Counts over the whole ports list, not just the
												// entries read so far. For example, ports [5, 5, 7]
												// with a limit of 1 skip both entries on port 5.
												int noOfMac = Collections.frequency(ports, ports.get(x));
												if (noOfMac > numberofMacsPerPort) {
													continue;
												}								
											}

											if (macDev.length == 6 && (ApplicationLogic.getApplicationLogicInstance().
													isValidMac(macs.get(x), "-") ||
													ApplicationLogic.getApplicationLogicInstance().
													isValidMac(macs.get(x), ":"))) {
												boolean testMac = true;
												for (int z = 0; z < macTableIndexes.size(); z++) {
													if (!or_option) {
														if (!macDev[macTableIndexes.get(z)].matches(getMacSearchPattern(
																macTableTextArray.get(macTableIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
															testMac = false;															
															break;
														} 
													} else {
														if (macDev[macTableIndexes.get(z)].matches(getMacSearchPattern(
																macTableTextArray.get(macTableIndexes.get(z)).toUpperCase(Locale.ENGLISH)))) {
															test_or |= true;	
														} else {
															test_or |= false;
														}
													}
												}
												if (testMac && !or_option) {
													foundMac = true;													
													break;											
												} else if (or_option && test_or) {
													foundMac = true;																																			 															
													break;
												}											
											} else {
												if (!or_option) {
													continue;
												}
											}		
											if (foundMac) {
												break;
											}
										}
									}
									if (!foundMac && !or_option) {
										continue;
									}
								} else if (!tmpDevObj.checkDeviceUdpDataFrame("N") &&
										!tmpDevObj.checkDeviceXmlDataFrame("mac_status") &&
										checkMacTable[0] && !or_option) {
									// MAC table filter set but the device has neither N nor
									// mac_status: AND mode skips it.
									continue;
								}

								// Ports with errors, joined with ", " for the detail column.
								final String[] rmonPortNumber = new String[] { null };
								if ((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && tmpDevObj.checkDeviceUdpDataFrame("S1")) &&
										checkRmonPortErrors[0]) {

									
									String articleNumber = tmpDevObj.getUdpData("M", "ARTNO");
									// One more than the port count, so the last S frame is
									// reported as "Manager".
									int portCount = Switch.getPortCount(articleNumber) + 1;

									boolean foundPort = false;
									for (int j = 1; j <= portCount; j++) {
										String port = j < portCount ? "Port " + j : "Manager";
										if (tmpDevObj.checkDeviceUdpDataFrame("S" + j)) {
											long inErrors = 0;
											long outErrors = 0;
											try {
												// Two counters of each S frame are read as in and
												// out errors. Unparsable values count as 0, and any
												// non-zero count adds the port. Example: errors on
												// port 2 and on the manager give "Port 2, Manager".
												inErrors = Long.parseLong(tmpDevObj.getUdpData("S" + j, "3"));
												outErrors = Long.parseLong(tmpDevObj.getUdpData("S" + j, "8"));
											} catch (NumberFormatException e) {
												// ignore
											}
											if (inErrors != 0 || outErrors != 0) {
												rmonPortNumber[0] = ((rmonPortNumber[0] != null ? rmonPortNumber[0] + ", " : "") + port);
												foundPort = true;											
											}
										}
									}
									if (!or_option) {
										if (!foundPort) {
											continue;
										}
									}
									else {
										if (foundPort) {
											test_or |= true;	
										} else {
											test_or |= false;
										}
									}
								} else if ((tmpDevObj.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && tmpDevObj.checkDeviceXmlDataFrame("rmon_status")) &&
										checkRmonPortErrors[0]) {
									// XML switches report ingress and egress error counts by port
									// index. Any value other than "0" adds the port as slot/port
									// text, or as its index when that lookup fails. A port with
									// both kinds of error appears twice.
									ArrayList<String> in = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(tmpDevObj, "rmon_status",
													XmlHandler.xpath_status_rmon_ingress_in_total_receive_errors);
									boolean foundPort = false;
									if (in != null) {
										for (int x = 0; x < in.size(); x++) {											
											boolean errors = !in.get(x).equals("0");
											if (errors) {
												String tmpPortNo = x + "";
												try {
													String slot = XmlHandler.getXmlHandlerInstance().
															getValueIndexed_stax(tmpDevObj, "hardware_status",
																	XmlHandler.xpath_status_hardware_port_info_user_slot,
																	x);
													String port = XmlHandler.getXmlHandlerInstance().
															getValueIndexed_stax(tmpDevObj, "hardware_status",
																	XmlHandler.xpath_status_hardware_port_info_user_port,
																	x);
													tmpPortNo = slot + "/" + port;
												} catch (Exception e) {
													tmpPortNo = x + "";
												}
												rmonPortNumber[0] = ((rmonPortNumber[0] != null ? rmonPortNumber[0] + ", " : "") + tmpPortNo);
												foundPort = true;
											}
										}
									}
									ArrayList<String> out = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(tmpDevObj, "rmon_status",
													XmlHandler.xpath_status_rmon_egress_out_fcs_errors);
									if (out != null) {
										for (int x = 0; x < out.size(); x++) {											
											boolean errors = !out.get(x).equals("0");
											if (errors) {
												String tmpPortNo = x + "";
												try {
													String slot = XmlHandler.getXmlHandlerInstance().
															getValueIndexed_stax(tmpDevObj, "hardware_status",
																	XmlHandler.xpath_status_hardware_port_info_user_slot,
																	x);
													String port = XmlHandler.getXmlHandlerInstance().
															getValueIndexed_stax(tmpDevObj, "hardware_status",
																	XmlHandler.xpath_status_hardware_port_info_user_port,
																	x);
													tmpPortNo = slot + "/" + port;
												} catch (Exception e) {
													tmpPortNo = x + "";
												}
												rmonPortNumber[0] = ((rmonPortNumber[0] != null ? rmonPortNumber[0] + ", " : "") + tmpPortNo);
												foundPort = true;
											}
										}
									}
									if (!or_option) {
										if (!foundPort) {
											continue;
										}
									}
									else {
										if (foundPort) {
											test_or |= true;	
										} else {
											test_or |= false;
										}
									}
								} else if (!tmpDevObj.checkDeviceUdpDataFrame("S1") &&
										!tmpDevObj.checkDeviceXmlDataFrame("rmon_status") &&
										checkRmonPortErrors[0] && !or_option) {
									continue;
								}

								// In AND mode, reaching this line means every set filter passed;
								// in OR mode at least one test must have set test_or.
								if (!or_option || test_or) {
									
									sh.getDisplay().syncExec(new Runnable() {
										public void run() {
											// Detail column: "MAC on port P" when a table entry
											// matched, then "Errors on port: ..." when RMON found
											// any, joined with ", ".
											String thirdColumnInfo = macPortNumber[0] != null && foundedMac[0] != null ? 
													foundedMac[0] + " on port " + macPortNumber[0] : "";
											if (rmonPortNumber[0] != null) {
												thirdColumnInfo = thirdColumnInfo + (thirdColumnInfo.equals("") ? "" : ", ") +
														"Errors on port: " + rmonPortNumber[0];
											}
											TableItem ti = new TableItem(resultsTable, SWT.NONE);
											ti.setText(
													new String[] { 
															tmpDevObj.getDeviceAddress(),
															tmpDevObj.getDeviceName(),													
															thirdColumnInfo
														}
												);
											ti.setData("IP", tmpDevObj.getDeviceAddress());
											// Rows at odd indexes get a gray background.
											if (resultsTable.indexOf(ti) % 2 != 0) {
												ti.setBackground(resultsTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
											}								
										}
									});
									
								}								

							}

						}
						
						// Runs after the loop, whether it finished or broke on a stop request, to
						// re-enable the form and restore the button text.
						sh.getDisplay().syncExec(new Runnable() {
							public void run() {									
								btSearch.setText(al.bundle.getString("info.txt720"));										
								btClearIn.setEnabled(true);
								btClearRes.setEnabled(true);
								btClose.setEnabled(true);
								btExportResultsToDeviceList.setEnabled(true);
								btExportResultsToFile.setEnabled(true);
								
								for (Text text : ipv4Text) {
									text.setEnabled(true);
								}								
								ipv6Text.setEnabled(true);
								for (Text text : macText) {
									if (!text.equals(macText[0]) && !text.equals(macText[1]) && !text.equals(macText[2])) {
										text.setEnabled(true);
									}									
								}
								for (Text text : authIpText) {										
									text.setEnabled(true);
								}
								for (Text text : authMacText) {										
									text.setEnabled(true);
								}
								for (Text text : macTableText) {
									text.setEnabled(true);
								}
								btSkipUplinksPorts.setEnabled(true);
								btSkipMacNoUplinks.setEnabled(true);
								txtSkipMacNoUplinks.setEnabled(true);
								authUserName.setEnabled(true);
								for (Button button : btAuthUserType) {
									button.setEnabled(true);
								}
								btAndOption.setEnabled(true);
								btOrOption.setEnabled(true);
								btCaseSensOption.setEnabled(true);
							}
						});
									
						
						// Clears the thread state so the next Search press starts a new search.
						searchThread = null;
						searching = false;
					}
				});
				
				searchThread.start();
				
			} else {
				searching = false;
			}
			
		}
		
	}

}
