/*
 * Builds an SWT editor panel for SNMP trap settings, backed by a master DeviceObject, and tracks
 * which fields the user marks for transfer. The constructor lays out four groups: a global enable,
 * per-destination rows, per-destination SNMPv3 rows and an event-filter matrix. Next to each
 * editable field it places a grey "change" checkbox that carries a frame id under "FID" and key
 * names under "KID". Widget values are read from a device by fillConfigurationData, reset by
 * clearConfigurationData and written back by saveConfiguration. The marked checkboxes are saved
 * into and restored from the shared masterConfigurationChanges map by saveChangesMap and
 * fillChangesMap, and both kinds of state are saved again when the panel is disposed.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements SettingsPanel; savePanel and reloadPanel are the only entry points besides the
 * constructor, and every widget is built and first filled inside the constructor.
 */
public class SnmpTrapsSettingsPanel implements SettingsPanel {
	
	/**
	 * Number of trap destinations; it sizes every per-destination array and column count, and
	 * stays 4 unless frame "T" key "STFUD" parses as an integer.
	 */
	int srvCount = 4;
	
	/**
	 * Device whose frames "T" and "6" are read to build the panel and receive committed values;
	 * reloadPanel can swap it.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Shared map shaped as panel name, then frame id, then key, then true; only keys of selected
	 * change checkboxes are present with value true.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	private String panelName = null;
	
	/**
	 * Change checkboxes outside the three grids; assigned only near the end of the constructor,
	 * holding just btChangeEn, before any listener that iterates it can fire.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Change checkboxes per destination row, four each: alias, mode, IP and community, with KID
	 * keys built from the 1-based destination number.
	 */
	private Button[][] selectRowServElement = null;
	/**
	 * Change checkboxes per SNMPv3 row, four each: user, notification type, retries and timeout,
	 * with KID keys built from the 0-based destination index.
	 */
	private Button[][] selectRowSnmpv3Element = null;
	/**
	 * Change checkboxes indexed [event][destination]; the rows always exist, but entries stay null
	 * for events the device does not offer.
	 */
	private Button[][] selectRowFiltElement = null;
	
	private ApplicationLogic al = null;
	private Button btEn = null;
	/**
	 * Per-destination value widgets, each array of length srvCount and indexed by destination
	 * number minus one.
	 */
	private Text[] txtAlias = null;
	private Text[] txtIp = null;
	private Button[] btEnDest = null;
	private Button[] btEnV1 = null;
	private Button[] btEnV2 = null;
	private Button[] btEnV3 = null;
	private Text[] txtCommunity = null;
	/**
	 * Event enable checkboxes indexed [destination][event]; the column for an event skipped at
	 * build time stays null.
	 */
	private Button[][] btEvent = null;
	/**
	 * User count from frame "6" key "UC"; it stays 0 when that frame is missing or the value does
	 * not parse, so the user combos then get no entries.
	 */
	private int[] userCount = new int[1];
	/**
	 * Read-only copies of each destination IP shown in the SNMPv3 group, updated from txtIp on
	 * focus loss and on fill or clear.
	 */
	private Label[] labelIp = null;
	/**
	 * SNMPv3 widgets, enabled only when the device has frame "6".
	 */
	private Combo[] cbUser = null;
	private Button[] btNotify = null;
	private Button[] btInform = null;
	private Text[] txtRetries = null;
	private Text[] txtTimeout = null;
	
	
    public SnmpTrapsSettingsPanel(String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice,
    		final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, final boolean disablePanelActions) {
	
    	// The shared ApplicationLogic supplies the resource bundle for all labels and the IPv4
    	// check used by the apply button.
    	this.al = ApplicationLogic.getApplicationLogicInstance();
    	
    	// determine dynamic dimensions
    	try {
    		// Any non-numeric value leaves srvCount at its default of 4.
    		srvCount = Integer.parseInt(masterDevice.getUdpData("T", "STFUD"));
    	} catch (NumberFormatException e) { }
    	
    	
    	// The position of each entry is the event index i used in the "STSE" + i and "STEE" +
    	// destination + "_" + i keys, and the array length sets the number of filter rows.
    	String[] txtEvents = {"gen. " + al.bundle.getString("info.txt681") + " (0/-)", "gen. " + al.bundle.getString("info.txt682") + "(-/-)", "gen. " + al.bundle.getString("info.txt450") + " (2/-)", "gen. " + al.bundle.getString("info.txt513") + " (3/-)", "gen. " + al.bundle.getString("info.txt510") + " (4/-)", "gen. " + al.bundle.getString("info.txt683") + " (-/-)",
        						"ent. " + al.bundle.getString("info.txt172") + " (6/1)", "ent. " + al.bundle.getString("info.txt174") + " (6/2)", "ent. " + al.bundle.getString("info.txt684") + " (6/3)", "ent. " + al.bundle.getString("info.txt175") + " (6/4)", "ent. " + al.bundle.getString("info.txt176") + " (6/5)", "ent. " + al.bundle.getString("info.txt685") + " (6/6)", "ent. " + al.bundle.getString("info.txt177") + " (6/7)", "ent. " + al.bundle.getString("info.txt686") + " (-/-)", "ent. " + al.bundle.getString("info.txt687") + " (-/-)", "ent. " + al.bundle.getString("info.txt688") + " (6/10)", "ent. " + al.bundle.getString("info.txt689") + " (6/11)", "ent. " + al.bundle.getString("info.txt690") + " (6/12)", "ent. AuthPW Failure (6/13)", "ent. PrivPW Failure (6/14)", "ent. Access Perm. Failure (6/15)", "ent. SecLevel Failure (6/16)", "ent. Loop Protection (6/17)", "ent. MAC Table Change (6/18)"};

    	this.panelName = panelName;
    	this.masterDevice = masterDevice;
    	this.masterConfigurationChanges = masterConfigurationChanges;
    	
    	// A one-element final array lets the anonymous listeners below refer to the select-all
    	// checkbox, which is only created further down.
    	final Button[] selectAllParameters = new Button[1];
    	// The row select-all checkboxes have no FID or KID, so they are never written to the
    	// changes map; they only toggle the elements of their row.
    	final Button[] selectRowServ = new Button[srvCount];
    	this.selectRowServElement = new Button[srvCount][4];
    	final Button[] selectRowSnmpv3 = new Button[srvCount];
    	this.selectRowSnmpv3Element = new Button[srvCount][4];
    	final Button[] selectRowFilt = new Button[txtEvents.length];
    	// Sized for every event, even though rows for events that are not offered keep null
    	// buttons.
    	this.selectRowFiltElement = new Button[txtEvents.length][srvCount];
    	
    	mainControl.setLayout(new GridLayout(1, true));
		
    	// Everything except the action bar sits inside this scrolled area, so the action buttons
    	// stay visible while the content scrolls.
    	final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
    	// The content composite is packed and handed to the ScrolledComposite after all groups are
    	// added.
    	final Composite parentControl = new Composite(scrolledComposite, SWT.NULL); 
		GridLayout shellGl = new GridLayout();
	    shellGl.numColumns = 1;
	    shellGl.makeColumnsEqualWidth = false;
	    shellGl.marginHeight = 5;
	    shellGl.marginWidth = 5;
	    shellGl.horizontalSpacing = 15;
	    parentControl.setLayout(shellGl);
	    GridData shellGd = new GridData();
	    shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		// First group, three columns: caption label, global enable checkbox and its change
		// checkbox.
		Group grp = new Group(parentControl, SWT.NULL);
		grp.setText(al.bundle.getString("info.txt178"));
		grp.setLayoutData(shellGd);
		GridLayout grpGl = new GridLayout();
	    grpGl.numColumns = 3;
	    grpGl.makeColumnsEqualWidth = false;
	    grpGl.marginHeight = 5;
	    grpGl.marginWidth = 5;
	    grpGl.horizontalSpacing = 15;
	    grp.setLayout(grpGl);
	    GridData grpGd = new GridData();
	    grpGd.grabExcessHorizontalSpace = true;
	    grpGd.horizontalAlignment = GridData.BEGINNING;
	    Label l = new Label(grp, SWT.NULL);
	    l.setText(al.bundle.getString("info.txt679"));
	    l.setLayoutData(grpGd);
	    grpGd = new GridData();
	    grpGd.grabExcessHorizontalSpace = true;
	    grpGd.horizontalAlignment = GridData.BEGINNING;
	    // Global enable, filled from and saved to frame "T" key "STFGE".
	    btEn = new Button(grp, SWT.CHECK);
	    btEn.setLayoutData(grpGd);
	    // The one change checkbox outside the grids; it later becomes btChangeAdditional[0].
	    final Button btChangeEn = new Button(grp, SWT.CHECK);
	    btChangeEn.setText(al.bundle.getString("info.txt1140"));
	    btChangeEn.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
	    btChangeEn.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
	    btChangeEn.setData("FID", "T");
	    // KID holds every device key this checkbox covers; saveChangesMap writes each one under
	    // the FID frame.
	    btChangeEn.setData("KID", new String[] { "STFGE" });
	    // Keeps the panel-wide select-all in step: it is checked only when this box and every
	    // other change checkbox are checked, and cleared as soon as this one is unchecked.
	    btChangeEn.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		if (((Button)e.widget).getSelection()) {
	    			boolean selection = true;

	    			// Logical AND over every change checkbox; null entries for skipped events are
	    			// ignored, so they cannot block select-all.
	    			for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
	    			for (Button[] row : selectRowServElement) { for (Button button : row) { selection &= button.getSelection(); } }
	    			for (Button[] row : selectRowSnmpv3Element) { for (Button button : row) { selection &=  button.getSelection(); } }
	    			for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &= button.getSelection(); } } } }
	    			
	    			selectAllParameters[0].setSelection(selection);
	    		} else {
	    			selectAllParameters[0].setSelection(false);
	    		}
	    	}
	    });
	    
	    
	    shellGd = new GridData();
	    shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(parentControl, SWT.NULL);
		grp.setText(al.bundle.getString("info.txt680"));
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
	    grpGl.numColumns = 7;
	    grpGl.makeColumnsEqualWidth = false;
	    grpGl.marginHeight = 5;
	    grpGl.marginWidth = 5;
	    grpGl.horizontalSpacing = 0;
	    grp.setLayout(grpGl);
	    // Header row of a seven-column grid; the label at index 2 spans three columns over the
	    // radio composite, so 1+1+3+1+1 fills all seven.
	    String[] labels = new String[] {"No.", al.bundle.getString("info.txt243"), al.bundle.getString("info.txt949"), "IP", al.bundle.getString("info.txt169")};
	    for (int i = 0; i < labels.length; i++) {
	    	grpGd = new GridData();
	    	grpGd.grabExcessVerticalSpace = false;
	    	grpGd.grabExcessHorizontalSpace = true;
	    	if (i == 2) {
	    		grpGd.horizontalSpan = 3;
	    		grpGd.horizontalAlignment = GridData.CENTER;
	    	} else {
	    		grpGd.horizontalAlignment = GridData.FILL;
	    	}
	        l = new Label(grp, SWT.NULL);
	        l.setText(labels[i]);
	        l.setLayoutData(grpGd);
	    }
	    
	    labelIp = new Label[srvCount];
	    txtAlias = new Text[srvCount];
	    txtIp = new Text[srvCount];
	    btEnDest = new Button[srvCount];
	    btEnV1 = new Button[srvCount];
	    btEnV2 = new Button[srvCount];
	    btEnV3 = new Button[srvCount];
	    txtCommunity = new Text[srvCount];
	    // Each destination takes three grid rows: a separator, a row of change checkboxes, then
	    // the value widgets.
	    for (int i = 1; i <= srvCount; i++) {
	    	// A final copy of the loop counter, captured by the listeners of this destination.
	    	final int srvNo = i;
		    grpGd = new GridData();
		    grpGd.horizontalSpan = 7;
		    grpGd.grabExcessVerticalSpace = false;
		    grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
	    	l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
	    	l.setLayoutData(grpGd);
			
		    // Row select-all sits in column 0 above the "No." label; its four element checkboxes
		    // fill the other six columns.
		    selectRowServ[i - 1] = new Button(grp, SWT.CHECK);
		    selectRowServ[i - 1].setText(al.bundle.getString("info.txt1145"));
		    selectRowServ[i - 1].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		    selectRowServ[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		    selectRowServ[i - 1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		    selectRowServ[i - 1].addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		// Copies this box's state onto the four elements of its row, then recomputes
		    		// select-all the same way as the global enable listener.
		    		for (Button button : selectRowServElement[srvNo - 1]) { button.setSelection(((Button)e.widget).getSelection()); }
			    	if (((Button)e.widget).getSelection()) {
			    		boolean selection = true;

			    		for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
		    			for (Button[] row : selectRowServElement) { for (Button button : row) { selection &= button.getSelection(); } }
		    			for (Button[] row : selectRowSnmpv3Element) { for (Button button : row) { selection &=  button.getSelection(); } }
		    			for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &= button.getSelection(); } } } }
		    			
		    			selectAllParameters[0].setSelection(selection);
		    		} else {
		    			selectAllParameters[0].setSelection(false);
		    		}
		    	}
		    });

	    	for (int j = 0; j < 4; j++) {
			    selectRowServElement[i - 1][j] = new Button(grp, SWT.CHECK);
			    selectRowServElement[i - 1][j].setText(al.bundle.getString("info.txt1140"));
			    // Element 1 spans three columns to sit above the mode radio composite, so the
			    // widths 1+1+3+1+1 line up with the header.
			    selectRowServElement[i - 1][j].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, j == 1 ? 3 : 1, 1));
			    selectRowServElement[i - 1][j].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			    selectRowServElement[i - 1][j].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			    selectRowServElement[i - 1][j].setData("FID", "T");
			    // When checked, rebuilds every destination row select-all from its elements and
			    // select-all from all marks; when unchecked, only this row's select-all and the
			    // global select-all are cleared.
			    selectRowServElement[i - 1][j].addSelectionListener(new SelectionAdapter() {
			    	public void widgetSelected(SelectionEvent e) {
			    		if (((Button)e.widget).getSelection()) {
			    			boolean selection = true;
			    			
			    			for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
			    			
			    			int rowCount = 0;
			    			
			    			for (Button[] row : selectRowServElement) {
			    				boolean rowSelection = true;
				    			for (Button button : row) { selection &= button.getSelection(); rowSelection &= button.getSelection(); }
				    			// rowCount walks selectRowServ in parallel with the rows, so every
				    			// row box is recomputed, not only the one holding this checkbox.
				    			selectRowServ[rowCount].setSelection(rowSelection);
				    			rowCount++;
			    			}
			    			for (Button[] row : selectRowSnmpv3Element) { for (Button button : row) { selection &= button.getSelection(); } }
			    			for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &= button.getSelection(); } } } }
			    			selectAllParameters[0].setSelection(selection);
			    		} else {
			    			selectAllParameters[0].setSelection(false);
			    			selectRowServ[srvNo - 1].setSelection(false);
			    		}
			    	}
			    });
	    	}
	    	
	    	grpGd = new GridData();
	    	grpGd.grabExcessHorizontalSpace = true;
	    	grpGd.horizontalAlignment = GridData.FILL;
	        l = new Label(grp, SWT.CENTER);
	        // Destination numbers are shown 1-based, e.g. "3." for index 2.
	        String description = i + ".";
	        l.setText(description);
	        l.setLayoutData(grpGd);
	        
	        grpGd = new GridData();
		    grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
	        grpGd.widthHint = 110;
	        txtAlias[i - 1] = new Text(grp, SWT.BORDER);
	        // Alias and community accept up to 16 characters.
	        txtAlias[i - 1].setTextLimit(16);
	        txtAlias[i - 1].setText("");
	        txtAlias[i - 1].setLayoutData(grpGd);
	        
	        grpGd = new GridData();
		    grpGd.grabExcessHorizontalSpace = true;
	    	grpGd.horizontalAlignment = GridData.CENTER;
	    	grpGd.horizontalSpan = 3;
	    	// The four radio buttons share one composite, so SWT makes them mutually exclusive per
	    	// destination.
	    	Composite c = new Composite(grp, SWT.NULL); 
	    	c.setLayoutData(grpGd);
	    	c.setLayout(new RowLayout());
	    	btEnDest[i - 1] = new Button(c, SWT.RADIO);
	        btEnDest[i - 1].setText(al.bundle.getString("info.txt425"));
	        // Keys: destination 1 gives "STA1" for alias, "STE1_0"/"STE1_1" for the mode pair,
	        // "STI1" for IP and "STC1" for community.
	        selectRowServElement[i - 1][0].setData("KID", new String[] { "STA" + i });
	        btEnV1[i - 1] = new Button(c, SWT.RADIO);
		    btEnV1[i - 1].setText("v1");
		    // Each protocol radio is enabled only when the matching "STFV1", "STFV2" or "STFV3"
		    // flag in frame "T" equals "1".
		    btEnV1[i - 1].setEnabled(masterDevice.getUdpData("T", "STFV1").equals("1"));
	        btEnV2[i - 1] = new Button(c, SWT.RADIO);
		    btEnV2[i - 1].setText("v2c");
		    btEnV2[i - 1].setEnabled(masterDevice.getUdpData("T", "STFV2").equals("1"));
		    btEnV3[i - 1] = new Button(c, SWT.RADIO);
		    btEnV3[i - 1].setText("v3");
		    btEnV3[i - 1].setEnabled(masterDevice.getUdpData("T", "STFV3").equals("1"));
	        // Initial choice; fillConfigurationData replaces it from the device at the end of the
	        // constructor.
	        btEnDest[i - 1].setSelection(true);
	        // One mode checkbox covers both keys because the four radios are stored as the two-bit
	        // pair "STE"+i+"_0"/"_1".
	        selectRowServElement[i - 1][1].setData("KID", new String[] { "STE" + i + "_0", "STE" + i + "_1" });
	        
	        grpGd = new GridData();
		    grpGd.grabExcessHorizontalSpace = true;
	    	grpGd.horizontalAlignment = GridData.FILL;
	        grpGd.widthHint = 100;
	        txtIp[i - 1] = new Text(grp, SWT.BORDER);
	        txtIp[i - 1].setText("0.0.0.0");
	        txtIp[i - 1].setLayoutData(grpGd);
	        // Copies the typed IP into the SNMPv3 label on focus loss; labelIp is created further
	        // down, but this listener only runs after construction.
	        txtIp[i - 1].addFocusListener(new FocusListener() {
	        	public void focusLost(FocusEvent e) {
	        		labelIp[srvNo - 1].setText(txtIp[srvNo - 1].getText());
	        	}
	        	
				public void focusGained(FocusEvent e) { }
			});
	        selectRowServElement[i - 1][2].setData("KID", new String[] { "STI" + i });
	        
	        grpGd = new GridData();
		    grpGd.grabExcessHorizontalSpace = true;
	    	grpGd.horizontalAlignment = GridData.FILL;
	        grpGd.widthHint = 130;
	        txtCommunity[i - 1] = new Text(grp, SWT.BORDER);
	        txtCommunity[i - 1].setTextLimit(16);
	        txtCommunity[i - 1].setText("");
	        txtCommunity[i - 1].setLayoutData(grpGd);
	        selectRowServElement[i - 1][3].setData("KID", new String[] { "STC" + i });
	    }
	    
	    
	    shellGd = new GridData();
	    shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(parentControl, SWT.NULL);
		grp.setText("SNMPv3");
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
	    grpGl.numColumns = 6;
	    grpGl.makeColumnsEqualWidth = false;
	    grpGl.marginHeight = 5;
	    grpGl.marginWidth = 5;
	    grpGl.horizontalSpacing = 0;
	    grp.setLayout(grpGl);
	    // SNMPv3 header in a six-column grid; "Type" spans two columns, so 1+1+2+1+1 fills all
	    // six.
	    labels = new String[] { "IP Address", "User (USM)", "Type", "Retries", "Timeout (sec)" };
	    for (int i = 0; i < labels.length; i++) {
	    	grpGd = new GridData();
	    	grpGd.grabExcessVerticalSpace = false;
	    	grpGd.grabExcessHorizontalSpace = true;
	    	if (i == 2) {
	    		grpGd.horizontalSpan = 2;
	    		grpGd.horizontalAlignment = GridData.CENTER;
	    	} else {
	    		grpGd.horizontalAlignment = GridData.FILL;
	    	}
	        l = new Label(grp, SWT.NULL);
	        l.setText(labels[i]);
	        l.setLayoutData(grpGd);
	    }
	    
	    cbUser = new Combo[srvCount];
	    btNotify = new Button[srvCount];
	    btInform = new Button[srvCount];
	    txtRetries = new Text[srvCount];
	    txtTimeout = new Text[srvCount];
	    // UC is read once here and reused by the fill and clear methods for every combo.
	    if (masterDevice.checkDeviceUdpDataFrame("6")) {
	    	try {
	    		userCount[0] = Integer.parseInt(masterDevice.getUdpData("6", "UC"));
	    	} catch (Exception e) { }
	    }
	    // Same three-row pattern per destination as above, with column 0 of the value row holding
	    // the copied IP.
	    for (int i = 1; i <= srvCount; i++) {
	    	final int userNo = i;
	    	grpGd = new GridData();
		    grpGd.horizontalSpan = 7;
		    grpGd.grabExcessVerticalSpace = false;
		    grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
		    grpGd.heightHint = 2;
	    	l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
	    	l.setLayoutData(grpGd);
			
		    selectRowSnmpv3[i - 1] = new Button(grp, SWT.CHECK);
		    selectRowSnmpv3[i - 1].setText(al.bundle.getString("info.txt1145"));
		    selectRowSnmpv3[i - 1].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		    selectRowSnmpv3[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		    selectRowSnmpv3[i - 1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		    selectRowSnmpv3[i - 1].addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		// Copies this box's state onto the row's four elements, then recomputes
		    		// select-all from every mark.
		    		for (Button button : selectRowSnmpv3Element[userNo - 1]) { button.setSelection(((Button)e.widget).getSelection()); }

			    	if (((Button)e.widget).getSelection()) {
			    		boolean selection = true;

			    		for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
		    			for (Button[] row : selectRowServElement) { for (Button button : row) { selection &= button.getSelection(); } }
		    			for (Button[] row : selectRowSnmpv3Element) { for (Button button : row) { selection &=  button.getSelection(); } }
		    			for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &= button.getSelection(); } } } }
		    			
		    			selectAllParameters[0].setSelection(selection);
		    		} else {
		    			selectAllParameters[0].setSelection(false);
		    		}
		    	}
		    });
	    	
	        for (int j = 0; j < 4; j++) {
			    selectRowSnmpv3Element[i - 1][j] = new Button(grp, SWT.CHECK);
			    selectRowSnmpv3Element[i - 1][j].setText(al.bundle.getString("info.txt1140"));
			    // Element 1 spans two columns above the Notification/Inform composite, matching
			    // the header span.
			    selectRowSnmpv3Element[i - 1][j].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, j == 1 ? 2 : 1, 1));
			    selectRowSnmpv3Element[i - 1][j].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			    selectRowSnmpv3Element[i - 1][j].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			    selectRowSnmpv3Element[i - 1][j].setData("FID", "T");
			    // Mirrors the destination element listener: checking recomputes every SNMPv3 row
			    // select-all and the global one, while unchecking clears only this row's box and
			    // the global box.
			    selectRowSnmpv3Element[i - 1][j].addSelectionListener(new SelectionAdapter() {
			    	public void widgetSelected(SelectionEvent e) {
			    		if (((Button)e.widget).getSelection()) {
			    			boolean selection = true;
				    		
			    			for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
			    			for (Button[] row : selectRowServElement) { for (Button button : row) { selection &= button.getSelection(); } }
			    			
			    			int rowCount = 0;
			    			for (Button[] row : selectRowSnmpv3Element) {
			    				boolean rowSelection = true;
				    			for (Button button : row) { selection &=  button.getSelection(); rowSelection &= button.getSelection(); }
				    			selectRowSnmpv3[rowCount].setSelection(rowSelection);
				    			rowCount++;
			    			}
			    			for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &= button.getSelection(); } } } }
			    			
			    			selectAllParameters[0].setSelection(selection);
			    		} else {
			    			selectAllParameters[0].setSelection(false);
			    			selectRowSnmpv3[userNo - 1].setSelection(false);
			    		}
			    	}
			    });
	        }
	        
	        grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
		    labelIp[i - 1] = new Label(grp, SWT.NULL);
		    labelIp[i - 1].setText(txtIp[i - 1].getText());
		    labelIp[i - 1].setLayoutData(grpGd);
		    
		    grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
		    grpGd.widthHint = 80;
			// Read-only, so only listed user names can be chosen.
			cbUser[i - 1] = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
			cbUser[i - 1].setLayoutData(grpGd);
			cbUser[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("6"));
			if (masterDevice.checkDeviceUdpDataFrame("6")) {
				for (int x = 0; x < userCount[0]; x++) {
					// Only users whose "UTFLG"+x+"_0" flag is "1" are listed, so the combo index
					// is the position among listed users, not x. Example: users 0 and 2 flagged, 1
					// not, means index 1 shows UTNAME2.
					if (masterDevice.getUdpData("6", "UTFLG" + x + "_0").equals("1")) {
						cbUser[i - 1].add(masterDevice.getUdpData("6", "UTNAME" + x));
					}
				}
				// A missing or non-numeric "UIDX" value falls back to the first entry.
				try {
					int index = Integer.parseInt(masterDevice.getUdpData("T", "UIDX" + (i - 1)));
					cbUser[i - 1].select(index);
				} catch (Exception e) {
					cbUser[i - 1].select(0);
				}
			}
			// SNMPv3 keys use the 0-based index: destination 1 gives "UIDX0", "STE1_4", "RETR0"
			// and "TMO0".
			selectRowSnmpv3Element[i - 1][0].setData("KID", new String[] { "UIDX" + (i - 1) });
		    
		    grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.CENTER;
		    grpGd.horizontalSpan = 2;
		    Composite c = new Composite(grp, SWT.NULL); 
		    c.setLayoutData(grpGd);
		    c.setLayout(new RowLayout());
		    btNotify[i - 1] = new Button(c, SWT.RADIO);
		    btNotify[i - 1].setText("Notification");
		    btNotify[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("6"));
		    // "STE"+i+"_4" equal to "0" selects Notification and "1" selects Inform; without frame
		    // "6" both stay unselected.
		    btNotify[i - 1].setSelection(btNotify[i - 1].isEnabled() ? masterDevice.getUdpData("T", "STE" + i + "_4").equals("0") : false);
		    btInform[i - 1] = new Button(c, SWT.RADIO);
			btInform[i - 1].setText("Inform");
			btInform[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("6"));
		    // Both radios share one enabled state, so testing btNotify here gives the same result
		    // as testing btInform.
		    btInform[i - 1].setSelection(btNotify[i - 1].isEnabled() ? masterDevice.getUdpData("T", "STE" + i + "_4").equals("1") : false);
		    selectRowSnmpv3Element[i - 1][1].setData("KID", new String[] { "STE" + i + "_4" });
		    
		    grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
		    grpGd.widthHint = 50;
		    txtRetries[i - 1] = new Text(grp, SWT.BORDER);
		    txtRetries[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("6"));
		    // Without frame "6" the field shows "0" and is disabled.
		    txtRetries[i - 1].setText(masterDevice.checkDeviceUdpDataFrame("6") ? masterDevice.getUdpData("T", "RETR" + (i - 1)) : "0");
	        txtRetries[i - 1].setLayoutData(grpGd);
	        selectRowSnmpv3Element[i - 1][2].setData("KID", new String[] { "RETR" + (i - 1) });
	        
	        grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
		    grpGd.horizontalAlignment = GridData.FILL;
		    grpGd.widthHint = 50;
		    txtTimeout[i - 1] = new Text(grp, SWT.BORDER);
		    txtTimeout[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("6"));
		    txtTimeout[i - 1].setText(masterDevice.checkDeviceUdpDataFrame("6") ? masterDevice.getUdpData("T", "TMO" + (i - 1)) : "0");
	        txtTimeout[i - 1].setLayoutData(grpGd);
	        selectRowSnmpv3Element[i - 1][3].setData("KID", new String[] { "TMO" + (i - 1) });
	    }
	    
	    
	    shellGd = new GridData();
	    shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(parentControl, SWT.NULL);
		grp.setText(al.bundle.getString("info.txt347"));
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
	    // One column for the event label plus one per destination; with the default 4 destinations
	    // that is 5 columns.
	    grpGl.numColumns = srvCount + 1;
	    grpGl.makeColumnsEqualWidth = false;
	    grpGl.marginHeight = 5;
	    grpGl.marginWidth = 5;
	    grpGl.horizontalSpacing = 0;
	    grp.setLayout(grpGl);
	    // Header: a caption over the label column, then "Dest. 1" up to "Dest. n".
	    for (int i = 0; i < srvCount + 1; i++) {
	    	grpGd = new GridData();
	    	grpGd.grabExcessVerticalSpace = false;
	    	grpGd.grabExcessHorizontalSpace = true;
	        l = new Label(grp, SWT.NULL);
	        if (i == 0) {
	        	grpGd.horizontalAlignment = GridData.FILL;
	        	l.setText(al.bundle.getString("info.txt347") + " (gen. " + al.bundle.getString("info.txt442") + "/spec. " + al.bundle.getString("info.txt442") + ")");
	        } else {
	        	grpGd.horizontalAlignment = GridData.CENTER;
	        	l.setText("Dest. " + i);
	        }
	        l.setLayoutData(grpGd);
	    }
	    grpGd = new GridData();
	    grpGd.horizontalSpan = srvCount + 1;
	    grpGd.grabExcessVerticalSpace = false;
	    grpGd.grabExcessHorizontalSpace = true;
	    grpGd.horizontalAlignment = GridData.FILL;
    	l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
    	l.setLayoutData(grpGd);
	    // The events loop below fills only the columns of offered events.
	    btEvent = new Button[srvCount][txtEvents.length];
		for (int i = 0; i < txtEvents.length; i++) {
			final int evtNo = i;
			// Events whose "STSE"+i flag is not "1" get no widgets at all, which leaves the null
			// entries the listeners and save code skip.
			if (!masterDevice.getUdpData("T", "STSE" + i).equals("1")) { continue; }
			selectRowFilt[i] = new Button(grp, SWT.CHECK);
		    selectRowFilt[i].setText(al.bundle.getString("info.txt1145"));
		    selectRowFilt[i].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		    selectRowFilt[i].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		    selectRowFilt[i].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		    selectRowFilt[i].addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		// Only built for offered events, so every element in
		    		// selectRowFiltElement[evtNo] is non-null here.
		    		for (Button button : selectRowFiltElement[evtNo]) { button.setSelection(((Button)e.widget).getSelection()); }
		    		
			    	if (((Button)e.widget).getSelection()) {
			    		boolean selection = true;
			    		
			    		for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
			    		for (Button[] row : selectRowServElement) { for (Button button : row) { selection &=  button.getSelection(); } }
		    			for (Button[] rows : selectRowSnmpv3Element) { for (Button button : rows) { selection &=  button.getSelection(); } }
			    		for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { selection &=  button.getSelection(); } } } }

			    		selectAllParameters[0].setSelection(selection);
			    	} else {
			    		selectAllParameters[0].setSelection(false);
			    	}
		    	}
		    });
			for (int j = 0; j < srvCount; j++) {
			    selectRowFiltElement[i][j] = new Button(grp, SWT.CHECK);
			    selectRowFiltElement[i][j].setText(al.bundle.getString("info.txt1140"));
			    selectRowFiltElement[i][j].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			    selectRowFiltElement[i][j].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			    selectRowFiltElement[i][j].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			    selectRowFiltElement[i][j].setData("FID", "T");
			    // Key example: destination 2 and event 5 give "STEE2_5", the same key that
			    // btEvent[1][5] is filled from and saved to.
			    selectRowFiltElement[i][j].setData("KID", new String[] { "STEE" + (j + 1) + "_" + i });
			    selectRowFiltElement[i][j].addSelectionListener(new SelectionAdapter() {
			    	public void widgetSelected(SelectionEvent e) {
			    		if (((Button)e.widget).getSelection()) {
			    			boolean selection = true;
				    		
			    			for (Button button : btChangeAdditional) { if (button != null) { selection &= button.getSelection(); } }
			    			for (Button[] row : selectRowServElement) { for (Button button : row) { selection &=  button.getSelection(); } }
			    			for (Button[] rows : selectRowSnmpv3Element) { for (Button button : rows) { selection &=  button.getSelection(); } }
			    			
			    			int rowCount = 0;
			    			for (Button[] row : selectRowFiltElement) {
			    				if (row != null) {
			    					boolean rowSelection = true;
					    			for (Button button : row) { if (button != null) { selection &=  button.getSelection(); rowSelection &=  button.getSelection(); } }
					    			// Skipped events have no row select box, so the null check
					    			// keeps the parallel index valid.
					    			if (selectRowFilt[rowCount] != null) { selectRowFilt[rowCount].setSelection(rowSelection); }
			    				}
				    			rowCount++;
			    			}
			    			
			    			selectAllParameters[0].setSelection(selection);
			    		} else {
			    			selectAllParameters[0].setSelection(false);
				    		// Unchecking one element clears its event row box and the global box
				    		// without scanning the other marks.
				    		selectRowFilt[evtNo].setSelection(false);
			    		}
			    	}
			    });
			}
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
	    	grpGd.grabExcessHorizontalSpace = true;
	    	grpGd.horizontalAlignment = GridData.FILL;
	        l = new Label(grp, SWT.NULL);
	        // The second row of each event holds its label and one enable checkbox per
	        // destination, in the same columns as the change checkboxes above.
	        l.setText(txtEvents[i]);
	        l.setLayoutData(grpGd);
			for (int j = 0; j < srvCount; j++) {
				grpGd = new GridData();
				grpGd.grabExcessVerticalSpace = false;
		    	grpGd.grabExcessHorizontalSpace = true;
		    	grpGd.horizontalAlignment = GridData.CENTER;
			    btEvent[j][i] = new Button(grp, SWT.CHECK);
			    // Preselected from the master device; fillConfigurationData at the end of the
			    // constructor sets the same state again.
			    if (masterDevice.getUdpData("T", "STEE" + (j + 1) + "_" + i).equals("1")) {
			    	btEvent[j][i].setSelection(true);
			    }
			    btEvent[j][i].setLayoutData(grpGd);
			}
		}		
		
		
        // Packing before setContent gives the content its preferred size, which the
        // ScrolledComposite then uses as the scrollable extent.
        parentControl.pack();

        scrolledComposite.setContent(parentControl);
    	// Triples the vertical scroll step so that long grids scroll faster.
    	scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
        // Passes focus to the scrolled area whenever it is activated.
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event e) {
              ScrolledComposite sc = (ScrolledComposite) e.widget;
              sc.setFocus();
            }
        });
        
        
        // Action bar below the scrolled area holding the select-all box and the push buttons.
        final Composite panelAction = new Composite(mainControl, SWT.NULL);
        panelAction.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        panelAction.setLayout(new GridLayout(1, true));
        
		// Must be assigned before fillChangesMap runs, because the listeners it triggers iterate
		// btChangeAdditional.
		btChangeAdditional = new Button[] { btChangeEn };		
		l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
	    l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// Global select-all; the element listeners keep it checked only when every change checkbox
		// is checked.
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	    		// Pushes its own state to every change checkbox and row select box, skipping nulls
	    		// left by events that are not offered.
	    		for (Button button : btChangeAdditional) { if (button != null) { button.setSelection(((Button)e.widget).getSelection()); } }
				for (Button button : selectRowServ) { button.setSelection(((Button)e.widget).getSelection()); }
				for (Button[] row : selectRowServElement) { for (Button button : row) { button.setSelection(((Button)e.widget).getSelection()); } }
				for (Button button : selectRowSnmpv3) { button.setSelection(((Button)e.widget).getSelection()); }
				for (Button[] row : selectRowSnmpv3Element) { for (Button button : row) { button.setSelection(((Button)e.widget).getSelection()); } }
				for (Button button : selectRowFilt) { if (button != null) { button.setSelection(((Button)e.widget).getSelection()); } }
				for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null) { button.setSelection(((Button)e.widget).getSelection()); } } } }
			}
		});

		
        shellGd = new GridData();
	    shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
	    l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
	    Composite c = new Composite(panelAction, SWT.NULL); 
	    c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
	    // Two or three equal columns, matching whether the apply button is added.
	    c.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));
	    Button clearConfigurationButton = new Button(c, SWT.PUSH);
        clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
        clearConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Resets values from the master device's capability flags, then clears every mark
        		// through the select-all listener, because notifyListeners runs it with the
        		// now-unchecked state.
        		clearConfigurationData(masterDevice);
        		selectAllParameters[0].setSelection(false);
        		selectAllParameters[0].notifyListeners(SWT.Selection, null);
        	}
        });
        Button orginalConfigurationButton = new Button(c, SWT.PUSH);
        orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
        orginalConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Reloads values from the original device; the marks are left as they are.
        		fillConfigurationData(orginalDevice);
        	}
        });
        // the apply button is only offered when panel actions are enabled
        if (!disablePanelActions) {
	        Button applyChangesButton = new Button(c, SWT.PUSH);
	        applyChangesButton.setText(al.bundle.getString("info.txt1142"));
	        applyChangesButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
	        applyChangesButton.addSelectionListener(new SelectionAdapter() {
	        	public void widgetSelected(SelectionEvent e) {
	        		boolean test = true;
	        		
	        		// Every destination IP must pass isValidIPv4; the first failure stops the
	        		// check.
	        		for (int i = 0; i < txtIp.length; i++) {
	        			if (!al.isValidIPv4(txtIp[i].getText())) {
	        				test = false;
	        				break;
	        			}
	        		}
	        		
	        		if (!test) {
	        			MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
	        			mb.setText(al.bundle.getString("global.error"));
	        			mb.setMessage(al.bundle.getString("global.error1"));
	        			mb.open();
	        		} else if (anyChangesSelected(btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement)) {
		        		// Order matters: the marks are stored in the shared map and the widget
		        		// values are committed to masterDevice before the sender is built from
		        		// both.
		        		saveChangesMap(panelName, btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement, masterConfigurationChanges);
	        			saveConfiguration(masterDevice);
		        		new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
	        		} else {
	        			MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
	        			mb.setText(al.bundle.getString("info.txt1061"));
	        			mb.setMessage(al.bundle.getString("info.txt1129"));
	        			mb.open();
	        		}
	        	}
	        });
        }
		
        
		// Fills widgets from the master device first, then restores marks, so restored marks apply
		// on top of the current values.
		fillConfigurationData(masterDevice);
		// Replays saved marks; each restored checkbox fires its listener, which also updates the
		// row and global select-all boxes.
		fillChangesMap(panelName, btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement, masterConfigurationChanges);
		  
	    
        // On disposal the tab icon shows whether marks remain, and the marks and values are saved
        // so they outlive the widgets.
        parentControl.addDisposeListener(new DisposeListener() {
        	public void widgetDisposed(DisposeEvent e) {
        		// The tab item is looked up under the "TabItem" data key of mainControl, and the
        		// icon is set only if it exists and is not disposed.
        		TabItem tabItem = (TabItem)mainControl.getData("TabItem");
        		if (tabItem != null && !tabItem.isDisposed()) {
        			if (anyChangesSelected(btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement)) {
        				tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
        			} else {
        				tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
        			}
        		}
        		saveChangesMap(panelName, btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement, masterConfigurationChanges);
        		saveConfiguration(masterDevice);
        	}
        });
    }
    
    
    /**
     * Returns true as soon as any change checkbox in the three grids or in btChangeAdd is checked;
     * null filter entries are skipped.
     */
    private boolean anyChangesSelected(Button[] btChangeAdd, Button[][] selectRowServElement, Button[][] selectRowSnmpv3Element,
    		Button[][] selectRowFiltElement) {
    	boolean change = false;
    	
    	// The break only leaves the inner loop, which does not change the result once change is
    	// true.
    	for (Button[] row : selectRowServElement) { for (Button button : row) { if (button.getSelection()) { change = true; break; } } }
    	if (!change) { for (Button[] row : selectRowSnmpv3Element) { if (row != null) { for (Button button : row) { if (button != null && button.getSelection()) { change = true; break; } } } } }
 		if (!change) { for (Button[] row : selectRowFiltElement) { if (row != null) { for (Button button : row) { if (button != null && button.getSelection()) { change = true; break; } } } } }
	    // Checked last; this array holds only btChangeEn, which is never null.
	    if (!change) { for (Button button : btChangeAdd) { if (button.getSelection()) { change = true; break; } } }
	    
 		return change;
    }
    
    
    /**
     * this method checks the map for changes from a previously saved session<br>
     * pre-selects the user selected data fields<br>
     * the map is saved at the panelName
     * 
     * @param panelName - the panel name under which the changes are stored
     * @param btChangeAdd - an array of any additional check boxes
     * @param selectRowServElement - a check box array to select data to save (Row)
     * @param selectRowSnmpv3Element - a check box array to select data to save (Row)
     * @param selectRowFiltElement - a check box array to select data to save (Row)
     * @param masterConfigurationChanges - the map to read from
     */
    private void fillChangesMap(String panelName, Button[] btChangeAdd, Button[][] selectRowServElement, Button[][] selectRowSnmpv3Element, Button[][] selectRowFiltElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// When the panel has no entry in the map yet, nothing is restored.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
		    panelChanges = masterConfigurationChanges.get(panelName);
		}
		// Only selects boxes, never clears them, so marks already set stay set.
		if (panelChanges != null) {
		    for (Button[] row : selectRowServElement) {
		    	for (Button button : row) {
		    		String fid = (String)button.getData("FID");
				    String[] kid = (String[])button.getData("KID");
				    if (fid == null || kid == null || kid.length <= 0 || !panelChanges.containsKey(fid)) { continue; }
				    
				    HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
				    for (String key : kid) {
				    	// A button is restored if any of its keys is stored as true, e.g. a mode
				    	// checkbox with only "STE1_1" present.
				    	if (frameChanges.containsKey(key) && frameChanges.get(key)) {
				    		button.setSelection(true);
							// Firing Selection runs the checkbox listener so row and global
							// select-all follow the restored mark.
							button.notifyListeners(SWT.Selection, null);
				    	}
				    }
		    	}
		    }
		    for (Button[] row : selectRowSnmpv3Element) {
		    	for (Button button : row) {
		    		String fid = (String)button.getData("FID");
				    String[] kid = (String[])button.getData("KID");
				    if (fid == null || kid == null || kid.length <= 0 || !panelChanges.containsKey(fid)) { continue; }
				    
				    HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
				    for (String key : kid) {
				    	if (frameChanges.containsKey(key) && frameChanges.get(key)) {
				    		button.setSelection(true);
							button.notifyListeners(SWT.Selection, null);
				    	}
				    }
		    	}
		    }
		    for (Button[] row : selectRowFiltElement) {
		    	for (Button button : row) {
		    		// Skips the null slots of events that are not offered.
		    		if (button == null) { continue; }
		    		String fid = (String)button.getData("FID");
				    String[] kid = (String[])button.getData("KID");
				    if (fid == null || kid == null || kid.length <= 0 || !panelChanges.containsKey(fid)) { continue; }
				    
				    HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
				    for (String key : kid) {
				    	if (frameChanges.containsKey(key) && frameChanges.get(key)) {
				    		button.setSelection(true);
							button.notifyListeners(SWT.Selection, null);
				    	}
				    }
		    	}
		    }
			// No null check here; the array always holds btChangeEn.
			for (Button button : btChangeAdd) {
				String fid = (String)button.getData("FID");
			    String[] kid = (String[])button.getData("KID");
			    if (fid == null || kid == null || kid.length <= 0 || !panelChanges.containsKey(fid)) { continue; }
			    
			    HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
			    for (String key : kid) {
			    	if (frameChanges.containsKey(key) && frameChanges.get(key)) {
			    		button.setSelection(true);
						button.notifyListeners(SWT.Selection, null);
			    	}
			    }
			}
		}
	}
	
    /**
     * this method reloads all the widgets within the panel from the given device data
     * 
     * @param device - the datasource
     */
    private void fillConfigurationData(DeviceObject device) {
	    // Only the value "1" means enabled; any other value, including empty, clears the box.
	    btEn.setSelection(device.getUdpData("T", "STFGE").equals("1"));

	    for (int i = 1; i <= srvCount; i++) {
	    	txtAlias[i - 1].setText(device.getUdpData("T", "STA" + i));
		    btEnV1[i - 1].setEnabled(device.getUdpData("T", "STFV1").equals("1"));
		    btEnV2[i - 1].setEnabled(device.getUdpData("T", "STFV2").equals("1"));
		    btEnV3[i - 1].setEnabled(device.getUdpData("T", "STFV3").equals("1"));
		    // Decodes the two-bit mode: "0"/"0" is the first radio, "1"/"0" is v1, "0"/"1" is v2c
		    // and "1"/"1" is v3. Any other pair leaves the radios unchanged.
		    if (device.getUdpData("T", "STE" + i + "_0").equals("0") && device.getUdpData("T", "STE" + i + "_1").equals("0")) {
		    	 btEnDest[i - 1].setSelection(true);
		    	 btEnV1[i - 1].setSelection(false);
		    	 btEnV2[i - 1].setSelection(false);
		    	 btEnV3[i - 1].setSelection(false);
		    } else if (device.getUdpData("T", "STE" + i + "_0").equals("1") && device.getUdpData("T", "STE" + i + "_1").equals("0")) {
		    	 btEnDest[i - 1].setSelection(false);
		    	 btEnV1[i - 1].setSelection(true);
		    	 btEnV2[i - 1].setSelection(false);
		    	 btEnV3[i - 1].setSelection(false);
		    } else if (device.getUdpData("T", "STE" + i + "_0").equals("0") && device.getUdpData("T", "STE" + i + "_1").equals("1")) {
		    	 btEnDest[i - 1].setSelection(false);
		    	 btEnV1[i - 1].setSelection(false);
		    	 btEnV2[i - 1].setSelection(true);
		    	 btEnV3[i - 1].setSelection(false);
		    } else if (device.getUdpData("T", "STE" + i + "_0").equals("1") && device.getUdpData("T", "STE" + i + "_1").equals("1")) {
		    	 btEnDest[i - 1].setSelection(false);
		    	 btEnV1[i - 1].setSelection(false);
		    	 btEnV2[i - 1].setSelection(false);
		    	 btEnV3[i - 1].setSelection(true);
		    }
		    // The SNMPv3 loop below copies this text into labelIp, so IP must be set before that
		    // loop.
		    txtIp[i - 1].setText(device.getUdpData("T", "STI" + i));
		    txtCommunity[i - 1].setText(device.getUdpData("T", "STC" + i));	
	    }
	    
	    for (int i = 1; i <= srvCount; i++) {
	    	// Keeps the SNMPv3 copy of the IP in step with the value just loaded.
	    	labelIp[i - 1].setText(txtIp[i - 1].getText());
			cbUser[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
			if (device.checkDeviceUdpDataFrame("6")) {
				// The list is rebuilt so that repeated fills do not duplicate user names.
				cbUser[i - 1].removeAll();
				for (int x = 0; x < userCount[0]; x++) {
					if (device.getUdpData("6", "UTFLG" + x + "_0").equals("1")) {
						cbUser[i - 1].add(device.getUdpData("6", "UTNAME" + x));
					}
				}
				// The stored index is a combo position among flagged users; a non-numeric value
				// selects the first entry.
				try {
					int index = Integer.parseInt(device.getUdpData("T", "UIDX" + (i - 1)));
					cbUser[i - 1].select(index);
				} catch (Exception e) {
					cbUser[i - 1].select(0);
				}
			}
			btNotify[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    // Without frame "6" both radios end unselected.
		    btNotify[i - 1].setSelection(btNotify[i - 1].isEnabled() ? device.getUdpData("T", "STE" + i + "_4").equals("0") : false);
		    btInform[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    btInform[i - 1].setSelection(btNotify[i - 1].isEnabled() ? device.getUdpData("T", "STE" + i + "_4").equals("1") : false);
		    txtRetries[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    // Without frame "6" the text is emptied, whereas the constructor shows "0" in that
		    // case.
		    txtRetries[i - 1].setText(device.checkDeviceUdpDataFrame("6") ? device.getUdpData("T", "RETR" + (i - 1)) : "");
	        txtTimeout[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    txtTimeout[i - 1].setText(device.checkDeviceUdpDataFrame("6") ? device.getUdpData("T", "TMO" + (i - 1)) : "");
	    }
	    
	    // The event loop below reads the event count from btEvent[0], the first destination's row.
	    if (btEvent[0] == null) { return; }
	    for (int i = 0; i < btEvent[0].length; i++) {
		    // Non-offered events have null checkboxes, so the same flag that gated their creation
		    // gates this access.
		    if (!device.getUdpData("T", "STSE" + i).equals("1")) { continue; }

		    for (int j = 0; j < srvCount; j++) {
		    	// Each destination j reads its own key "STEE"+(j+1)+"_"+i.
		    	btEvent[j][i].setSelection(device.getUdpData("T", "STEE" + (j + 1) + "_" + i).equals("1"));
		    }
		}
    }

    
    /**
     * this method resets all the widgets within the panel to their default values<br>
     * 
     * @param device - the SwitchMasterConfiguration that determines the available options
     */
    private void clearConfigurationData(DeviceObject device) {
		// Capability flags come from the given device, but no stored value is read; every field is
		// set to a fixed default.
		btEn.setSelection(false);

	    for (int i = 1; i <= srvCount; i++) {
	    	txtAlias[i - 1].setText("");
		    btEnV1[i - 1].setEnabled(device.getUdpData("T", "STFV1").equals("1"));
		    btEnV2[i - 1].setEnabled(device.getUdpData("T", "STFV2").equals("1"));
		    btEnV3[i - 1].setEnabled(device.getUdpData("T", "STFV3").equals("1"));
		    // The default mode is the first radio, the one saveConfiguration encodes as "0"/"0".
		    btEnDest[i - 1].setSelection(true);
	    	btEnV1[i - 1].setSelection(false);
	    	btEnV2[i - 1].setSelection(false);
		    btEnV3[i - 1].setSelection(false);
		    txtIp[i - 1].setText("0.0.0.0");
		    txtCommunity[i - 1].setText("public");	
	    }

	    for (int i = 1; i <= srvCount; i++) {
	    	labelIp[i - 1].setText(txtIp[i - 1].getText());
			cbUser[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
			if (device.checkDeviceUdpDataFrame("6")) {
				cbUser[i - 1].removeAll();
				for (int x = 0; x < userCount[0]; x++) {
					if (device.getUdpData("6", "UTFLG" + x + "_0").equals("1")) {
						cbUser[i - 1].add(device.getUdpData("6", "UTNAME" + x));
					}
				}
				// The first listed user is chosen; with no users listed there is nothing to
				// select.
				cbUser[i - 1].select(0);
			}
			btNotify[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    // Notification is the default, saved as "STE"+i+"_4" = "0".
		    btNotify[i - 1].setSelection(true);
		    btInform[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    btInform[i - 1].setSelection(false);
		    txtRetries[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    txtRetries[i - 1].setText("0");
	        txtTimeout[i - 1].setEnabled(device.checkDeviceUdpDataFrame("6"));
		    txtTimeout[i - 1].setText("0");
	    }
	    
	    if (btEvent[0] == null) { return; }
	    for (int i = 0; i < btEvent[0].length; i++) {
		    if (!device.getUdpData("T", "STSE" + i).equals("1")) { continue; }

		    for (int j = 0; j < srvCount; j++) {
		    	// Only offered events are unchecked; skipped ones have no checkbox.
		    	btEvent[j][i].setSelection(false);
		    }
		}
    }
    
	/**
	 * method to save this panels settings to a common map structure<br>
	 * this method manages the portfolio of the clicked check-boxes
	 * 
	 * @param panelName - the panel that is currently active
	 * @param btChangeAdditional - an array of any additional check boxes
	 * @param selectRowSettingsElement - check boxes per destination row
	 * @param selectRowSnmpv3Element - check boxes per SNMPv3 row
	 * @param selectRowFilterElement - check boxes per event filter row
	 * @param masterConfigurationChanges - the HashMap<String, HashMap<String, HashMap<String, Boolean>> that contains all saved Settings
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional, Button[][] selectRowSettingsElement, Button[][] selectRowSnmpv3Element, Button[][] selectRowFilterElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
	    
		// The panel entry is created on first save, so fillChangesMap finds it next time.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
	    if (masterConfigurationChanges.containsKey(panelName)) {
		    panelChanges = masterConfigurationChanges.get(panelName);
	    } else {
		    panelChanges = new HashMap<String, HashMap<String, Boolean>>();
		    masterConfigurationChanges.put(panelName, panelChanges);
	    }

	    for (Button[] row : selectRowSettingsElement) {
	    	for (Button button : row) {
	    		String fid = (String)button.getData("FID");
			    String[] kid = (String[])button.getData("KID");
			    // Row select boxes carry no FID or KID and are skipped this way.
			    if (fid == null || kid == null || kid.length <= 0) { continue; }
			    
			    HashMap<String, Boolean> frameChanges = null;
			    if (panelChanges.containsKey(fid)) {
				    frameChanges = panelChanges.get(fid);
				    // Clears this button's keys first, so an unchecked box removes earlier marks
				    // instead of storing false.
				    for (String key : kid) { frameChanges.remove(key); }
			    } else {
				    frameChanges = new HashMap<String, Boolean>();
				    panelChanges.put(fid, frameChanges);
			    }
			    // A checked box stores true for every key it covers, e.g. both "STE1_0" and
			    // "STE1_1" for the mode checkbox.
			    if (button.getSelection()) { for (String key : kid) { frameChanges.put(key, true); } }
	    	}
	    }
	    for (Button[] row : selectRowSnmpv3Element) {
	    	for (Button button : row) {
	    		String fid = (String)button.getData("FID");
			    String[] kid = (String[])button.getData("KID");
			    if (fid == null || kid == null || kid.length <= 0) { continue; }
			    
			    HashMap<String, Boolean> frameChanges = null;
			    if (panelChanges.containsKey(fid)) {
				    frameChanges = panelChanges.get(fid);
				    for (String key : kid) { frameChanges.remove(key); }
			    } else {
				    frameChanges = new HashMap<String, Boolean>();
				    panelChanges.put(fid, frameChanges);
			    }
			    if (button.getSelection()) { for (String key : kid) { frameChanges.put(key, true); } }
	    	}
	    }
	    for (Button[] row : selectRowFilterElement) {
	    	for (Button button : row) {
	    		// Skips the null slots of events that are not offered.
	    		if (button == null) { continue; }
	    		String fid = (String)button.getData("FID");
			    String[] kid = (String[])button.getData("KID");
			    if (fid == null || kid == null || kid.length <= 0) { continue; }

			    HashMap<String, Boolean> frameChanges = null;
			    if (panelChanges.containsKey(fid)) {
				    frameChanges = panelChanges.get(fid);
				    for (String key : kid) { frameChanges.remove(key); }
			    } else {
				    frameChanges = new HashMap<String, Boolean>();
				    panelChanges.put(fid, frameChanges);
			    }
			    if (button.getSelection()) { for (String key : kid) { frameChanges.put(key, true); } }
	    	}
	    }
	    
		// Same remove-then-put rule for btChangeEn, which covers "STFGE".
		for (Button button : btChangeAdditional) {
			String fid = (String)button.getData("FID");
		    String[] kid = (String[])button.getData("KID");
		    if (fid == null || kid == null || kid.length <= 0) { continue; }
		    
		    HashMap<String, Boolean> frameChanges = null;
		    if (panelChanges.containsKey(fid)) {
			    frameChanges = panelChanges.get(fid);
			    for (String key : kid) { frameChanges.remove(key); }
		    } else {
			    frameChanges = new HashMap<String, Boolean>();
			    panelChanges.put(fid, frameChanges);
		    }
		    if (button.getSelection()) { for (String key : kid) { frameChanges.put(key, true); } }
		}
	}
    
    
    /**
     * method that commits the widget values to the device data
     * 
     * @param device - the SwitchMasterConfiguration to change
     */
	private void saveConfiguration(DeviceObject device) {
	    // STFGE
	    if (device.checkDeviceUdpDataFrame("T")) {
	    	// Nothing is written unless the device has frame "T"; the SNMPv3 keys below also need
	    	// frame "6".
	    	String setBit = btEn.getSelection() ? "1" : "0";
	    	device.setDeviceUdpData("T", "STFGE", setBit);
	    	
	    	// Loops over txtAlias.length, which equals srvCount, using 1-based keys.
	    	for (int i = 1; i <= txtAlias.length; i++) {
	    		device.setDeviceUdpData("T", "STA" + i, txtAlias[i - 1].getText());
			    device.setDeviceUdpData("T", "STC" + i, txtCommunity[i - 1].getText());
			    device.setDeviceUdpData("T", "STI" + i, txtIp[i - 1].getText());
			    // Encodes the selected radio as the two-bit pair that fillConfigurationData
			    // decodes; if no radio is selected, the old pair stays.
			    if (btEnDest[i - 1].getSelection()) {
			    	device.setDeviceUdpData("T", "STE" + i + "_0", "0");
			    	device.setDeviceUdpData("T", "STE" + i + "_1", "0");
			    } else if (btEnV1[i - 1].getSelection()) {
			    	device.setDeviceUdpData("T", "STE" + i + "_0", "1");
			    	device.setDeviceUdpData("T", "STE" + i + "_1", "0");
			    } else if (btEnV2[i - 1].getSelection()) {
			    	device.setDeviceUdpData("T", "STE" + i + "_0", "0");
			    	device.setDeviceUdpData("T", "STE" + i + "_1", "1");
			    } else if (btEnV3[i - 1].getSelection()) {
			    	device.setDeviceUdpData("T", "STE" + i + "_0", "1");
			    	device.setDeviceUdpData("T", "STE" + i + "_1", "1");
			    }
			    
			    // SNMPv3 values, stored in the same format that fillConfigurationData reads.
			    if (device.checkDeviceUdpDataFrame("6")) {
			    	// Stores the combo position, not the user number; index -1 means no selection
			    	// and is not written.
			    	if (cbUser[i - 1].getSelectionIndex() >= 0) {
			    		device.setDeviceUdpData("T", "UIDX" + (i - 1), String.valueOf(cbUser[i - 1].getSelectionIndex()));
			    	}
			    	// When neither radio is selected, the stored "_4" value is left unchanged.
			    	if (btNotify[i - 1].getSelection()) {
			    		device.setDeviceUdpData("T", "STE" + i + "_4", "0");
			    	} else if (btInform[i - 1].getSelection()) {
			    		device.setDeviceUdpData("T", "STE" + i + "_4", "1");
			    	}
			    	// Retries and timeout are written as typed, without parsing.
			    	device.setDeviceUdpData("T", "RETR" + (i - 1), txtRetries[i - 1].getText());
			    	device.setDeviceUdpData("T", "TMO" + (i - 1), txtTimeout[i - 1].getText());
			    }
			    
			    // btEvent[i - 1] is this destination's row across all events; only offered events
			    // are written, because the other checkboxes were never created.
			    for (int j = 0; j < btEvent[i - 1].length; j++) {
					if (device.getUdpData("T", "STSE" + j).equals("1")) {
						setBit = btEvent[i - 1][j].getSelection() ? "1" : "0";
						device.setDeviceUdpData("T", "STEE" + i + "_" + j, setBit);
					}
			    }
	    	}
	    }		    
	}

	@Override
	public void savePanel() {
		// Same order as apply and dispose: marks first, then values.
		saveChangesMap(panelName, btChangeAdditional, selectRowServElement, selectRowSnmpv3Element, selectRowFiltElement, masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}
	
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Only the references change; no widget is refilled here.
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
