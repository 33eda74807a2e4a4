/*
 * Builds an SWT editor tab for port access settings: a scrollable form of general values, a
 * per-port grid of mode, maximum-MAC count and four allow/learn/MAC slots, and beside nearly every
 * value a grey check box that marks it as a change to send. The constructor lays out the widgets
 * and wires listeners that keep the per-row and select-all boxes consistent. It then fills the
 * values from the master DeviceObject and restores ticks from the shared changes map. Each change
 * box carries an "FID" string and a "KID" array as widget data, which tie it to both the device
 * fields written by saveConfiguration and the map entries written by saveChangesMap.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
 * The constructor does all widget building and wiring; savePanel and reloadPanel are the only
 * other public methods, and every other method is a private helper the constructor's listeners
 * call.
 */
public class PacSettingsPanel implements SettingsPanel {

	/**
	 * Parsed from the device's "A"/"PVI" value and 0 when that value is missing or not a number.
	 * At 0 the seven fallback, timeout and reauthentication controls stay disabled; from 1 they
	 * follow the enable box; from 2 the port mode combos gain extra entries.
	 */
	private int pvi = 0;
	/**
	 * Derived from the article number and used to size every per-port array, so each of those
	 * arrays has exactly this many rows; with 0 ports the grid has only its header and separators.
	 */
	private int portCount = 0;
	/**
	 * Device that saveConfiguration writes into when savePanel runs; reloadPanel can replace it
	 * after construction.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Shared nested map of panel name to FID to KID to true; a key is present only while its
	 * change box is ticked, as saveChangesMap removes unticked keys instead of storing false.
	 */
	private HashMap< String, HashMap< String, HashMap< String, Boolean > > > masterConfigurationChanges = null;
	/**
	 * Key under which this panel's ticks live in masterConfigurationChanges.
	 */
	private String panelName = null;
	
	/**
	 * The ten change boxes of the general group, in layout order; assigned near the end of the
	 * constructor, and the change-box listeners iterate it, so they must not fire before that
	 * assignment.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Per-port change boxes, [port][14]: slot 0 is the mode (AM), slot 1 the maximum MAC count
	 * (MC), and for each of the four MAC slots x the indexes 2+3x, 3+3x and 4+3x hold the allow
	 * (MLE), learn (MLL) and address (MAC) boxes.
	 */
	private Button[][] selectRowSettingsElement = null;
	
	private ApplicationLogic al = null;
	
	/**
	 * Master switch of the form; while it is unticked every other value widget is disabled, and
	 * its selection listener re-derives the enabled state of the rest.
	 */
	private Button btEnablePortAccessControl = null;
	private Combo comboModeUnauthorized = null;
	private Text textDefaultVlan = null;
	private Button btEnFallbackToMacAuthTimeout = null;
	private Text textRequestTimeOut = null;
	private Button btEnFallbackToMacAuthRejects = null;
	private Text textMaximumRejects = null;
	private Text textSupplicatnTimeout = null;
	private Button btEnReauth = null;
	private Text textReauthTime = null;
	/**
	 * The per-port widget arrays below are all indexed by zero-based port, and the two-dimensional
	 * ones by zero-based MAC slot 0..3.
	 */
	private Combo[] comboPortModeTab = null;
	private Combo[] comboPortMaxMacTab = null;
	private Button[][] btPortAllowTab = null;
	private Button[][] btPortLearnTab = null;
	private Text[][] textPortMacTab = null;
	
	public PacSettingsPanel( final String panelName, 
			final Composite mainControl, 
			final DeviceObject orginalDevice, 
			final DeviceObject masterDevice, 
			final HashMap< String, HashMap< String, HashMap< String, Boolean > > > masterConfigurationChanges, 
			boolean disablePanelActions ) { 
		//
		// Analyze parameters
		//
		
		final String articleNumber = masterDevice.getUdpData( "M", "ARTNO" );
		// The article number read from the device's "M" frame decides the port count and therefore
		// how many rows the grid gets.
		this.portCount = Switch.getPortCount( articleNumber );
		int pvi_tmp = 0;
		// Any exception, including a missing value, leaves pvi at 0, which keeps the version-gated
		// controls disabled.
		try { pvi_tmp = Integer.parseInt( masterDevice.getUdpData( "A", "PVI" ) ); } catch ( Exception ex ) { }
		this.pvi = pvi_tmp;
		
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		
		al = ApplicationLogic.getApplicationLogicInstance();
		
		//
		// Fill panel with content
		//
		
		mainControl.setLayout( new GridLayout( 1, true ) );
		
		// The form sits in a scrolled area so a long port grid stays reachable; the action buttons
		// are added to mainControl below it and do not scroll.
		ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite parentControl = new Composite( scrolledComposite, SWT.NONE );

		// One-element array used as a mutable holder: the anonymous listeners created before the
		// select-all box exists capture the array, and the box is stored in slot 0 later, before
		// any listener can run.
		final Button[] selectAllParameters = new Button[ 1 ];
		// One "select row" box per port; ticking it ticks all 14 change boxes of that row.
		final Button[] selectRowSett = new Button[ this.portCount ];
		// 2 + 4 * 3 = 14 slots per port: mode, max-MAC count, then allow, learn and address for
		// each of the four MAC slots.
		selectRowSettingsElement = new Button[ this.portCount ][ 2 + ( 4 * 3 ) ];
		
		// Manage the overall structure
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;
		parentControl.setLayout( shellGl );
		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		
		// Create basic information section ...
		Group grpBasic = new Group( parentControl, SWT.NONE );
		grpBasic.setText( this.al.bundle.getString("info.txt178") );
		grpBasic.setLayoutData( shellGd );
		
		GridLayout basicGl = new GridLayout();
		// Six columns let a full-width entry use label (1) + control (span 3) + change box (span
		// 2), while paired entries such as the fallback checkbox and its timeout fit two
		// label/control/change triples on one row.
		basicGl.numColumns = 6;
		basicGl.makeColumnsEqualWidth = false;
		basicGl.horizontalSpacing = 15;
		basicGl.marginHeight = 5;
		basicGl.marginWidth = 5;
		grpBasic.setLayout( basicGl );
		GridData grpGd = new GridData();
		Label l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt187") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.horizontalSpan = 3;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Created unselected, so every "getSelection() == false" check in the rest of the
		// constructor disables its control; fillConfigurationData later sets the real state.
		this.btEnablePortAccessControl = new Button( grpBasic, SWT.CHECK );
		this.btEnablePortAccessControl.setLayoutData( grpGd );
		
		Button btChangeEn = new Button( grpBasic, SWT.CHECK );
		btChangeEn.setText( this.al.bundle.getString("info.txt1140") );
		btChangeEn.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1 ) );
		btChangeEn.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		// FID "A" and KID "EN" link this box to the device field it covers and to its entry in the
		// changes map.
		btChangeEn.setData( "FID", "A" );
		btChangeEn.setData( "KID", new String[] { "EN" } );
		// Same pattern as every general change box: ticking it ticks select-all only if all ten
		// general boxes and every per-port box are ticked, and unticking it always unticks
		// select-all; general boxes do not touch the row boxes because they belong to no row.
		btChangeEn.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt188") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.horizontalSpan = 3;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Two entries; the selected index is what saveConfiguration writes to MUP, and index 1 is
		// the one that enables the default VLAN field.
		this.comboModeUnauthorized = new Combo( grpBasic, SWT.BORDER | SWT.READ_ONLY );
		this.comboModeUnauthorized.add( this.al.bundle.getString("info.txt659") );
		this.comboModeUnauthorized.add( this.al.bundle.getString("info.txt660") + " [1..4095]" );
		this.comboModeUnauthorized.select( 0 );
		this.comboModeUnauthorized.setLayoutData( grpGd );
		// Always true at this point because the enable box was just created unselected.
		if( this.btEnablePortAccessControl.getSelection() == false ) {
			this.comboModeUnauthorized.setEnabled( false );
		}
		
		Button btChangeUnauthMode = new Button( grpBasic, SWT.CHECK );
		btChangeUnauthMode.setText( this.al.bundle.getString("info.txt1140") );
		btChangeUnauthMode.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1 ) );
		btChangeUnauthMode.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeUnauthMode.setData( "FID", "A" );
		btChangeUnauthMode.setData( "KID", new String[] { "MUP" } );
		btChangeUnauthMode.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt189") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalSpan = 3;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		this.textDefaultVlan = new Text( grpBasic, SWT.BORDER );
		this.textDefaultVlan.setLayoutData( grpGd );
		this.textDefaultVlan.setText( "0" );
		if( this.btEnablePortAccessControl.getSelection() == false ) {
			this.textDefaultVlan.setEnabled( false );
		}
		// The default VLAN is editable only when the unauthorized mode combo sits on index 1; both
		// checks run so either condition alone disables it.
		if( this.comboModeUnauthorized.getSelectionIndex() != 1 ) {
			this.textDefaultVlan.setEnabled( false );
		}
		// Runs on every text change, including programmatic setText. A number outside 0..65535 is
		// replaced by "1"; non-numeric text, including empty text, shows an error box and also
		// becomes "1". That setText fires this listener again, and "1" passes, so there is no
		// loop.
		this.textDefaultVlan.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent e) {
					String txt = textDefaultVlan.getText();
					try {
						if ( Integer.parseInt( txt ) < 0 || Integer.parseInt( txt ) > 65535 ) {
							textDefaultVlan.setText( "1" );
						}
					} catch ( NumberFormatException ex ) {
						MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
						mb.setText( al.bundle.getString("global.error") );
						mb.setMessage( al.bundle.getString("info.txt182") );
						mb.open();
						textDefaultVlan.setText( "1" );
					}
				}
			} 
		);
		
		Button btChangeDefVlan = new Button( grpBasic, SWT.CHECK );
		btChangeDefVlan.setText( this.al.bundle.getString("info.txt1140") );
		btChangeDefVlan.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1 ) );
		btChangeDefVlan.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeDefVlan.setData( "FID", "A" );
		btChangeDefVlan.setData( "KID", new String[] { "VUP" } );
		btChangeDefVlan.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1102") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		this.btEnFallbackToMacAuthTimeout = new Button( grpBasic, SWT.CHECK );
		this.btEnFallbackToMacAuthTimeout.setLayoutData( grpGd );
		// Besides the enable box, this and the next six controls also need pvi of at least 1.
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthTimeout.setEnabled( false );
		}
		
		Button btChangeFallbackTimeout = new Button( grpBasic, SWT.CHECK );
		btChangeFallbackTimeout.setText( this.al.bundle.getString("info.txt1140") );
		// No horizontal span here, unlike the full-width entries, so the request timeout triple
		// can share this six-column row.
		btChangeFallbackTimeout.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeFallbackTimeout.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeFallbackTimeout.setData( "FID", "A" );
		btChangeFallbackTimeout.setData( "KID", new String[] { "EN_RT" } );
		btChangeFallbackTimeout.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		// The range shown in the label matches the check in the modify listener below.
		l.setText( this.al.bundle.getString("info.txt1103") + " [1...600]" );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		this.textRequestTimeOut = new Text( grpBasic, SWT.BORDER );
		this.textRequestTimeOut.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textRequestTimeOut.setEnabled( false );
		}
		// Accepts 1..600; for example "700" or "0" is replaced by "1", and typing a letter shows
		// the error box before the text is reset to "1".
		this.textRequestTimeOut.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent e) {
					String txt = textRequestTimeOut.getText();
					try {
						if ( Integer.parseInt( txt ) < 1 || Integer.parseInt( txt ) > 600 ) {
							textRequestTimeOut.setText( "1" );
						}
					} catch ( NumberFormatException ex ) {
						MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
						mb.setText( al.bundle.getString("global.error") );
						mb.setMessage( al.bundle.getString("info.txt182") );
						mb.open();
						textRequestTimeOut.setText( "1" );
					}
				}
			} 
		);
		
		Button btChangeReqTimeout = new Button( grpBasic, SWT.CHECK );
		btChangeReqTimeout.setText( this.al.bundle.getString("info.txt1140") );
		btChangeReqTimeout.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeReqTimeout.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeReqTimeout.setData( "FID", "A" );
		// Separate KIDs for the fallback flag (EN_RT) and its timeout (RT), so each can be marked
		// as a change independently.
		btChangeReqTimeout.setData( "KID", new String[] { "RT" } );
		btChangeReqTimeout.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1104") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		this.btEnFallbackToMacAuthRejects = new Button( grpBasic, SWT.CHECK );
		this.btEnFallbackToMacAuthRejects.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthRejects.setEnabled( false );
		}
		
		Button btChangeFallRej = new Button( grpBasic, SWT.CHECK );
		btChangeFallRej.setText( this.al.bundle.getString("info.txt1140") );
		btChangeFallRej.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeFallRej.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeFallRej.setData( "FID", "A" );
		btChangeFallRej.setData( "KID", new String[] { "EN_MR" } );
		btChangeFallRej.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1105") + " [1...255]" );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		this.textMaximumRejects = new Text( grpBasic, SWT.BORDER );
		this.textMaximumRejects.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textMaximumRejects.setEnabled( false );
		}
		// Accepts 1..255; anything outside, or unparsable text, becomes "1" as in the other
		// numeric fields.
		this.textMaximumRejects.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent e) {
					String txt = textMaximumRejects.getText();
					try {
						if ( Integer.parseInt( txt ) < 1 || Integer.parseInt( txt ) > 255 ) {
							textMaximumRejects.setText( "1" );
						}
					} catch ( NumberFormatException ex ) {
						MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
						mb.setText( al.bundle.getString("global.error") );
						mb.setMessage( al.bundle.getString("info.txt182") );
						mb.open();
						textMaximumRejects.setText( "1" );
					}
				}
			} 
		);
		
		Button btChangeMaxRej = new Button( grpBasic, SWT.CHECK );
		btChangeMaxRej.setText( this.al.bundle.getString("info.txt1140") );
		btChangeMaxRej.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeMaxRej.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeMaxRej.setData( "FID", "A" );
		btChangeMaxRej.setData( "KID", new String[] { "MR" } );
		btChangeMaxRej.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1106") + " [1...255]" );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Spans three columns so this entry fills a row with its change box (span 2), unlike the
		// paired entries above it.
		grpGd.horizontalSpan = 3;
		grpGd.widthHint = 35;
		this.textSupplicatnTimeout = new Text( grpBasic, SWT.BORDER );
		this.textSupplicatnTimeout.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textSupplicatnTimeout.setEnabled( false );
		}
		this.textSupplicatnTimeout.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent e) {
					String txt = textSupplicatnTimeout.getText();
					try {
						// Same 1..255 range as the maximum rejects field.
						if ( Integer.parseInt( txt ) < 1 || Integer.parseInt( txt ) > 255 ) {
							textSupplicatnTimeout.setText( "1" );
						}
					} catch ( NumberFormatException ex ) {
						MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
						mb.setText( al.bundle.getString("global.error") );
						mb.setMessage( al.bundle.getString("info.txt182") );
						mb.open();
						textSupplicatnTimeout.setText( "1" );
					}
				}
			} 
		);
		
		Button btChangeSuppTimeout = new Button( grpBasic, SWT.CHECK );
		btChangeSuppTimeout.setText( this.al.bundle.getString("info.txt1140") );
		btChangeSuppTimeout.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1 ) );
		btChangeSuppTimeout.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeSuppTimeout.setData( "FID", "A" );
		btChangeSuppTimeout.setData( "KID", new String[] { "QP" } );
		btChangeSuppTimeout.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1107") );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		this.btEnReauth = new Button( grpBasic, SWT.CHECK );
		this.btEnReauth.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnReauth.setEnabled( false );
		}
		
		Button btChangeEnReauth = new Button( grpBasic, SWT.CHECK );
		btChangeEnReauth.setText( this.al.bundle.getString("info.txt1140") );
		btChangeEnReauth.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeEnReauth.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeEnReauth.setData( "FID", "A" );
		btChangeEnReauth.setData( "KID", new String[] { "EN_RA" } );
		btChangeEnReauth.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		grpGd = new GridData();
		l = new Label( grpBasic, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt1108") + " [1...65535]" );
		l.setLayoutData( grpGd );
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 35;
		this.textReauthTime = new Text( grpBasic, SWT.BORDER );
		this.textReauthTime.setLayoutData( grpGd );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textReauthTime.setEnabled( false );
		}
		// Accepts 1..65535; "70000" becomes "1".
		this.textReauthTime.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent e) {
					String txt = textReauthTime.getText();
					try {
						if ( Integer.parseInt( txt ) < 1 || Integer.parseInt( txt ) > 65535 ) {
							textReauthTime.setText( "1" );
						}
					} catch ( NumberFormatException ex ) {
						MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
						mb.setText( al.bundle.getString("global.error") );
						mb.setMessage( al.bundle.getString("info.txt182") );
						mb.open();
						textReauthTime.setText( "1" );
					}
				}
			} 
		);
		
		Button btChangeReauthTime = new Button( grpBasic, SWT.CHECK );
		btChangeReauthTime.setText( this.al.bundle.getString("info.txt1140") );
		btChangeReauthTime.setLayoutData( new GridData(SWT.BEGINNING, GridData.CENTER, true, false ) );
		btChangeReauthTime.setForeground( parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY ) );
		
		btChangeReauthTime.setData( "FID", "A" );
		btChangeReauthTime.setData( "KID", new String[] { "RA" } );
		btChangeReauthTime.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if ( ( (Button)e.widget ).getSelection() == true ) {
						boolean selection = true;
						for ( Button button : btChangeAdditional ) {
							if ( button != null) {
								selection &= button.getSelection();
							}
						}
						for ( Button[] row : selectRowSettingsElement ) {
							for ( Button button : row ) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[ 0 ].setSelection( selection );
					} else {
						selectAllParameters[ 0 ].setSelection( false );
					}
				}
			} 
		);
		
		// Create per port information section ...
		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.heightHint = 400;
		// Nine columns per row: row-select box or port label, the mode or max-MAC column, then
		// slot number, allow box, allow change, learn box, learn change, MAC text and MAC change.
		Composite portComposite = new Composite( parentControl, SWT.NONE );
		GridLayout portGl = new GridLayout();
		portGl.marginHeight = 5;
		portGl.marginWidth = 5;		
		portGl.makeColumnsEqualWidth = false;
		portGl.numColumns = 9;
		portGl.horizontalSpacing = 5;
		portComposite.setLayout( portGl );
		// The first two header labels span two rows so that the caption above the seven slot
		// columns and the per-column captions beneath it line up with them.
		GridData portGd = new GridData();
		portGd.verticalSpan = 2;
		portGd.verticalAlignment = GridData.CENTER;
		l = new Label( portComposite, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt69") );
		l.setLayoutData( portGd );
		portGd = new GridData();
		portGd.verticalSpan = 2;
		portGd.verticalAlignment = GridData.CENTER;
		l = new Label( portComposite, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt103") );
		l.setLayoutData( portGd );
		portGd = new GridData();
		portGd.horizontalSpan = 7;
		portGd.widthHint = 400;
		portGd.horizontalAlignment = GridData.CENTER;
		l = new Label( portComposite, SWT.CENTER );
		l.setText( "" + this.al.bundle.getString("info.txt190") + "" );
		l.setLayoutData( portGd );	
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		portGd.horizontalAlignment = GridData.CENTER;
		l = new Label( portComposite, SWT.CENTER );
		l.setText( "Host No." );
		l.setLayoutData( portGd );	
		portGd = new GridData();
		portGd.horizontalSpan = 2;
		portGd.grabExcessHorizontalSpace = true;
		l = new Label( portComposite, SWT.NONE );
		l.setText( this.al.bundle.getString("global.enable") );
		l.setLayoutData( portGd );
		portGd = new GridData();
		portGd.horizontalSpan = 2;
		portGd.grabExcessHorizontalSpace = true;
		l = new Label( portComposite, SWT.NONE );
		l.setText( this.al.bundle.getString("info.txt192") );
		l.setLayoutData( portGd );
		portGd = new GridData();
		portGd.horizontalSpan = 2;
		portGd.grabExcessHorizontalSpace = true;
		l = new Label( portComposite, SWT.NONE );
		l.setText( "" + this.al.bundle.getString("ipReq.mac") + " (xx-xx-xx-xx-xx-xx)" );
		l.setLayoutData( portGd );
		// Separator spans all nine columns; one more is added after each port's four rows.
		portGd = new GridData();
		portGd.grabExcessHorizontalSpace = true;
		portGd.horizontalAlignment = GridData.FILL;
		portGd.horizontalSpan = 9;
		l = new Label( portComposite, SWT.SEPARATOR | SWT.HORIZONTAL  );
		l.setLayoutData( portGd );		
		
		// All per-port widget arrays are sized here; every row and slot is filled inside the loop
		// that follows.
		this.comboPortModeTab = new Combo[ this.portCount ];
		this.comboPortMaxMacTab = new Combo[ this.portCount ];
		this.btPortAllowTab = new Button[ this.portCount ][ 4 ];
		this.btPortLearnTab = new Button[ this.portCount ][ 4 ];
		this.textPortMacTab = new Text[ this.portCount ][ 4 ];
		for ( int i = 0; i < this.portCount; i++ ) {
			final int iFin = i;
			
			// Column 0 of the first of the port's four rows; the port label in column 0 of the
			// next three rows spans them vertically.
			selectRowSett[ i ] = new Button( portComposite, SWT.CHECK );
			selectRowSett[ i ].setText( this.al.bundle.getString("info.txt1145") );
			selectRowSett[ i ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
			selectRowSett[ i ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
			selectRowSett[ i ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) );
			
			// Copies its own state onto all 14 change boxes of its row, then recomputes
			// select-all; setSelection does not fire the boxes' own listeners, so the
			// recomputation has to happen here.
			selectRowSett[ i ].addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						for ( Button button : selectRowSettingsElement[ iFin ] ) {
							button.setSelection( ( (Button)e.widget ).getSelection() );
						}
						if ( ( (Button)e.widget ).getSelection() == true ) {
							boolean selection = true;
							for ( Button button : btChangeAdditional ) {
								if ( button != null) {
									selection &= button.getSelection();
								}
							}
							for ( Button[] row : selectRowSettingsElement ) {
								for ( Button button : row ) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[ 0 ].setSelection( selection );
						} else {
							selectAllParameters[ 0 ].setSelection( false );
						}
					}
				} 
			);

			// Slot 0 covers the port mode; its KID is "AM" plus the one-based port number, e.g.
			// "AM3" for i = 2.
			selectRowSettingsElement[ i ][ 0 ] = new Button( portComposite, SWT.CHECK );
			selectRowSettingsElement[ i ][ 0 ].setText( this.al.bundle.getString("info.txt1140") );
			selectRowSettingsElement[ i ][ 0 ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
			selectRowSettingsElement[ i ][ 0 ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
			selectRowSettingsElement[ i ][ 0 ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) ); 
			selectRowSettingsElement[ i ][ 0 ].setData( "FID", "A" );
			selectRowSettingsElement[ i ][ 0 ].setData( "KID", new String[] { "AM" + ( i + 1 ) } );
			// Per-port boxes also refresh every row-select box: each row's box is ticked only if
			// all 14 of its change boxes are ticked. Unticking a box unticks select-all and its
			// own row box without rescanning.
			selectRowSettingsElement[ i ][ 0 ].addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if ( ( (Button)e.widget ).getSelection() == true ) {
							boolean selection = true;
							for ( Button button : btChangeAdditional ) {
								if ( button != null) {
									selection &= button.getSelection();
								}
							}
							int rowCount = 0;
							for ( Button[] row : selectRowSettingsElement ) {
								boolean rowSelection = true;
								for ( Button button : row ) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowSett[ rowCount ].setSelection( rowSelection );
								rowCount++;
							}
							selectAllParameters[ 0 ].setSelection( selection );
						} else {
							selectAllParameters[ 0 ].setSelection( false );
							selectRowSett[ iFin ].setSelection( false );
						}
					}
				} 
			);
			
			// Each pass lays out one grid row for MAC slot x; rows 1, 2 and 3 also place the port
			// label, mode combo, mode change box and max-MAC combo in the first two columns.
			for ( int x = 0; x < 4; x++ ) {
				// The port label spans three rows, filling column 0 for slots 1..3 because column
				// 0 of slot 0 holds the row-select box.
				if ( x == 1 ) {
					portGd = new GridData();
					portGd.verticalSpan = 3;
					portGd.verticalAlignment = GridData.CENTER;
					l = new Label( portComposite, SWT.NONE );
					l.setText( "" + this.al.bundle.getString("info.txt151") + " " + ( i + 1 ) + ":" );					
					 l.setLayoutData( portGd );
					portGd = new GridData();
					portGd.verticalAlignment = GridData.CENTER;
					this.comboPortModeTab[ i ] = new Combo( portComposite, SWT.READ_ONLY );
					this.comboPortModeTab[ i ].add( this.al.bundle.getString("info.txt662") );
					this.comboPortModeTab[ i ].add( this.al.bundle.getString("info.txt663") );
					this.comboPortModeTab[ i ].add( this.al.bundle.getString("info.txt664") );
					this.comboPortModeTab[ i ].add( this.al.bundle.getString("info.txt665") );
					this.comboPortModeTab[ i ].add( this.al.bundle.getString("info.txt666") );
					// With pvi 2 or higher a sixth mode entry (index 5) is added, and a seventh
					// (index 6) only when the device has an "L" frame whose SF2_25 value is "1"; a
					// saved mode index beyond the entries present is ignored when selected.
					if ( pvi >= 2 ) {
						this.comboPortModeTab[ i ].add( this.al.bundle.getString("portAccessControl.parallelMode" ) );
						// Check, if MAC notification is supported at the device
						if ( masterDevice.checkDeviceUdpDataFrame( "L" ) && masterDevice.getUdpData( "L", "SF2_25" ).equals( "1" ) ) {
							this.comboPortModeTab[ i ].add( this.al.bundle.getString("portAccess.macNotificationMode" ) );
						}
					}
					// Index 0 is written to AM when nothing is loaded; fillConfigurationData
					// overwrites it with the device value.
					this.comboPortModeTab[ i ].select( 0 );
					this.comboPortModeTab[ i ].setLayoutData( portGd );
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortModeTab[ i ].setEnabled( false );
					}
				} else if ( x == 2 ) {
					// Slot 1 sits below the mode combo in column 1 and covers the maximum MAC
					// count, KID "MC" plus the one-based port number.
					selectRowSettingsElement[ i ][ 1 ] = new Button( portComposite, SWT.CHECK );
					selectRowSettingsElement[ i ][ 1 ].setText( this.al.bundle.getString("info.txt1140") );
					selectRowSettingsElement[ i ][ 1 ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
					selectRowSettingsElement[ i ][ 1 ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
					selectRowSettingsElement[ i ][ 1 ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) );
					selectRowSettingsElement[ i ][ 1 ].setData( "FID", "A" );
					selectRowSettingsElement[ i ][ 1 ].setData( "KID", new String[] { "MC" + ( i + 1 ) } );
					selectRowSettingsElement[ i ][ 1 ].addSelectionListener( new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								if ( ( (Button)e.widget ).getSelection() == true ) {
									boolean selection = true;
									for ( Button button : btChangeAdditional ) {
										if ( button != null) {
											selection &= button.getSelection();
										}
									}
									int rowCount = 0;
									for ( Button[] row : selectRowSettingsElement ) {
										boolean rowSelection = true;
										for ( Button button : row ) {
											selection &= button.getSelection();
											rowSelection &= button.getSelection();
										}
										selectRowSett[ rowCount ].setSelection( rowSelection );
										rowCount++;
									}
									selectAllParameters[ 0 ].setSelection( selection );
								} else {
									selectAllParameters[ 0 ].setSelection( false );
									selectRowSett[ iFin ].setSelection( false );
								}
							}
						} 
					);
				} else if ( x == 3 ) {
					// Entries 0..3 stand for counts 1..4; saveConfiguration writes index + 1 and
					// fillConfigurationData selects value - 1.
					portGd = new GridData();
					portGd.grabExcessHorizontalSpace = true;
					portGd.horizontalAlignment = GridData.FILL;
					this.comboPortMaxMacTab[ i ] = new Combo( portComposite, SWT.READ_ONLY );
					this.comboPortMaxMacTab[ i ].add( this.al.bundle.getString("info.txt667") + " -> 1" );
					this.comboPortMaxMacTab[ i ].add( this.al.bundle.getString("info.txt667") + " -> 2" );
					this.comboPortMaxMacTab[ i ].add( this.al.bundle.getString("info.txt667") + " -> 3" );
					this.comboPortMaxMacTab[ i ].add( this.al.bundle.getString("info.txt667") + " -> 4" );
					this.comboPortMaxMacTab[ i ].select( 0 );
					this.comboPortMaxMacTab[ i ].setLayoutData( portGd );
					// Only mode indexes 0, 3 and 5 allow a maximum MAC count; for example mode
					// index 1 disables this combo.
					if( this.comboPortModeTab[ i ].getSelectionIndex() == 0 
								|| this.comboPortModeTab[ i ].getSelectionIndex() == 3 
								|| this.comboPortModeTab[ i ].getSelectionIndex() == 5 ) {
						this.comboPortMaxMacTab[ i ].setEnabled( true );
					} else {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					}
					// Applied after the mode check so that an unticked enable box wins over it.
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					}
				}
				// Slot label "1." to "4." for x = 0..3.
				portGd = new GridData();
				portGd.grabExcessHorizontalSpace = true;
				portGd.horizontalAlignment = GridData.CENTER;
				l = new Label( portComposite, SWT.CENTER );
				l.setText( "" + ( x + 1 ) + "." );
				l.setLayoutData( portGd );
				portGd = new GridData();
				this.btPortAllowTab[ i ][ x ] = new Button( portComposite, SWT.CHECK );
				this.btPortAllowTab[ i ][ x ].setLayoutData( portGd );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortAllowTab[ i ][ x ].setEnabled( false );
				}
				// Allow change box at index 2 + 3x, e.g. slot x = 3 lands at 11; learn and address
				// follow at 12 and 13, so the 14 slots are filled without gaps.
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ] = new Button( portComposite, SWT.CHECK );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setText( this.al.bundle.getString("info.txt1140") );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setData( "FID", "A" );
				// KID is the one-based port then the zero-based slot, e.g. port index 2, slot 1
				// gives "MLE3_1".
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].setData( "KID", new String[] { "MLE" + ( i + 1 ) + "_" + x } );
				selectRowSettingsElement[ i ][ 2 + ( x * 3 ) ].addSelectionListener( new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if ( ( (Button)e.widget ).getSelection() == true ) {
								boolean selection = true;
								for ( Button button : btChangeAdditional ) {
									if ( button != null) {
										selection &= button.getSelection();
									}
								}
								int rowCount = 0;
								for ( Button[] row : selectRowSettingsElement ) {
									boolean rowSelection = true;
									for ( Button button : row ) {
										selection &= button.getSelection();
										rowSelection &= button.getSelection();
									}
									selectRowSett[ rowCount ].setSelection( rowSelection );
									rowCount++;
								}
								selectAllParameters[ 0 ].setSelection( selection );
							} else {
								selectAllParameters[ 0 ].setSelection( false );
								selectRowSett[ iFin ].setSelection( false );
							}
						}
					} 
				);
				portGd = new GridData();
				this.btPortLearnTab[ i ][ x ] = new Button( portComposite, SWT.CHECK );
				this.btPortLearnTab[ i ][ x ].setLayoutData( portGd );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortLearnTab[ i ][ x ].setEnabled( false );
				}
				// Learn change box at index 3 + 3x, with a KID built the same way as the allow
				// box, e.g. "MLL3_1".
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ] = new Button( portComposite, SWT.CHECK );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setText( this.al.bundle.getString("info.txt1140") );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setData( "FID", "A" );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].setData( "KID", new String[] { "MLL" + ( i + 1 ) + "_" + x } );
				selectRowSettingsElement[ i ][ 3 + ( x * 3 ) ].addSelectionListener( new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if ( ( (Button)e.widget ).getSelection() == true ) {
								boolean selection = true;
								for ( Button button : btChangeAdditional ) {
									if ( button != null) {
										selection &= button.getSelection();
									}
								}
								int rowCount = 0;
								for ( Button[] row : selectRowSettingsElement ) {
									boolean rowSelection = true;
									for ( Button button : row ) {
										selection &= button.getSelection();
										rowSelection &= button.getSelection();
									}
									selectRowSett[ rowCount ].setSelection( rowSelection );
									rowCount++;
								}
								selectAllParameters[ 0 ].setSelection( selection );
							} else {
								selectAllParameters[ 0 ].setSelection( false );
								selectRowSett[ iFin ].setSelection( false );
							}
						}
					} 
				);
				portGd = new GridData();
				portGd.widthHint = 150;
				this.textPortMacTab[ i ][ x ] = new Text( portComposite, SWT.BORDER );
				this.textPortMacTab[ i ][ x ].setLayoutData( portGd );
				this.textPortMacTab[ i ][ x ].setText( "" );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.textPortMacTab[ i ][ x ].setEnabled( false );
				}
				// Address change box at index 4 + 3x. Its KID reverses the order and uses a
				// one-based slot: port index 2, slot 1 gives "MAC2_3".
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ] = new Button( portComposite, SWT.CHECK );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setText( this.al.bundle.getString("info.txt1140") );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setLayoutData( new GridData(SWT.FILL, GridData.CENTER, true, false ) );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setBackground( parentControl.getDisplay().getSystemColor( SWT.COLOR_GRAY ) );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setData( "FID", "A" );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].setData( "KID", new String[] { "MAC" + ( x + 1 ) + "_" + ( i + 1 ) } );
				selectRowSettingsElement[ i ][ 4 + ( x * 3 ) ].addSelectionListener( new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if ( ( (Button)e.widget ).getSelection() == true ) {
								boolean selection = true;
								for ( Button button : btChangeAdditional ) {
									if ( button != null) {
										selection &= button.getSelection();
									}
								}
								int rowCount = 0;
								for ( Button[] row : selectRowSettingsElement ) {
									boolean rowSelection = true;
									for ( Button button : row ) {
										selection &= button.getSelection();
										rowSelection &= button.getSelection();
									}
									selectRowSett[ rowCount ].setSelection( rowSelection );
									rowCount++;
								}
								selectAllParameters[ 0 ].setSelection( selection );
							} else {
								selectAllParameters[ 0 ].setSelection( false );
								selectRowSett[ iFin ].setSelection( false );
							}
						}
					} 
				);
			}
			// Added after the slot loop because it needs comboPortMaxMacTab[iFin], which is only
			// created when x reaches 3; it repeats the 0/3/5 rule but does not look at the enable
			// box.
			this.comboPortModeTab[ i ].addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if( comboPortModeTab[ iFin ].getSelectionIndex() == 0 
									|| comboPortModeTab[ iFin ].getSelectionIndex() == 3 
									|| comboPortModeTab[ iFin ].getSelectionIndex() == 5 ) {
							comboPortMaxMacTab[ iFin ].setEnabled( true );
						} else {
							comboPortMaxMacTab[ iFin ].setEnabled( false );
						}
					}
				} 
			);
			
			// Closes the port's four rows with a full-width separator.
			portGd = new GridData();
			portGd.grabExcessHorizontalSpace = true;
			portGd.horizontalAlignment = GridData.FILL;
			portGd.horizontalSpan = 9;
			l = new Label( portComposite, SWT.SEPARATOR | SWT.HORIZONTAL  );
			l.setLayoutData( portGd );
		}
		
		// Added after the grid exists because it walks every per-port widget array;
		// fillConfigurationData fires it to apply the loaded enable state.
		this.btEnablePortAccessControl.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if( btEnablePortAccessControl.getSelection() == true ) {
						comboModeUnauthorized.setEnabled( true );
						textDefaultVlan.setEnabled( true );
						// The VLAN field was just enabled unconditionally, so firing the mode
						// combo's listener re-disables it unless index 1 is selected.
						comboModeUnauthorized.notifyListeners( SWT.Selection, null );
						
						// With pvi 0 these seven controls stay disabled even when the enable box
						// is ticked.
						if ( pvi >= 1 ) {
							btEnFallbackToMacAuthTimeout.setEnabled( true );
							textRequestTimeOut.setEnabled( true );
							btEnFallbackToMacAuthRejects.setEnabled( true );
							textMaximumRejects.setEnabled( true );
							textSupplicatnTimeout.setEnabled( true );
							textReauthTime.setEnabled( true );
							btEnReauth.setEnabled( true );
						}
						
						// The max-MAC combos are not touched in either branch; their state is set
						// by the mode listener and by fillConfigurationData.
						for ( int i = 0; i < comboPortModeTab.length; i++ ) {
							comboPortModeTab[ i ].setEnabled( true );
							
							for ( int x = 0; x < 4; x++ ) {
								btPortAllowTab[ i ][ x ].setEnabled( true );
								btPortLearnTab[ i ][ x ].setEnabled( true );
								textPortMacTab[ i ][ x ].setEnabled( true );
							}						
						}
					} else {
						// Disabling needs no pvi check because every dependent control is turned
						// off.
						comboModeUnauthorized.setEnabled( false );
						textDefaultVlan.setEnabled( false );

						btEnFallbackToMacAuthTimeout.setEnabled( false );
						textRequestTimeOut.setEnabled( false );
						btEnFallbackToMacAuthRejects.setEnabled( false );
						textMaximumRejects.setEnabled( false );
						textSupplicatnTimeout.setEnabled( false );
						textReauthTime.setEnabled( false );
						btEnReauth.setEnabled( false );
						
						for ( int i = 0; i < comboPortModeTab.length; i++ ) {
							comboPortModeTab[ i ].setEnabled( false );
						
							for ( int x = 0; x < 4; x++ ) {
								btPortAllowTab[ i ][ x ].setEnabled( false );
								btPortLearnTab[ i ][ x ].setEnabled( false );
								textPortMacTab[ i ][ x ].setEnabled( false );
							}
						}
					}
				}
			} 
		);
		
		// Keeps the default VLAN field editable only for index 1; it does not check the enable
		// box, which is why the enable listener calls it only after enabling.
		this.comboModeUnauthorized.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if( comboModeUnauthorized.getSelectionIndex() == 1 ) {
						textDefaultVlan.setEnabled( true );
					} else {
						textDefaultVlan.setEnabled( false );
					}
				}
			} 
		);
		
		// The content is packed to its preferred size before it becomes the scrolled content, so
		// the scroll bars match the full form.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		// Triples the vertical scroll step so the mouse wheel moves through the long grid faster.
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);

		// Take the focus on activation so the mouse wheel scrolls the panel
		scrolledComposite.addListener(SWT.Activate, new Listener() {
		    @Override
		    public void handleEvent(Event e) {
		        ((ScrolledComposite)e.widget).setFocus();
		    }
		});
			
		
		// Action area below the scrolled form in mainControl, so the select-all box and the
		// buttons stay visible while the form scrolls.
		Composite panelAction = new Composite( mainControl, SWT.NONE );
		panelAction.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		panelAction.setLayout( new GridLayout( 1, true ) );
	
		// Assigned only after the change boxes exist; every change-box listener iterates this
		// array, so none of them may fire before this point, which holds because fillChangesMap is
		// called later.
		this.btChangeAdditional = new Button[]{ btChangeEn, 
				btChangeUnauthMode, 
				btChangeDefVlan, 
				btChangeFallbackTimeout, 
				btChangeReqTimeout, 
				btChangeFallRej, 
				btChangeMaxRej, 
				btChangeSuppTimeout, 
				btChangeEnReauth,
				btChangeReauthTime };
		
		Label separator = new Label( panelAction, SWT.SEPARATOR | SWT.HORIZONTAL );
		separator.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		// Filled into the holder slot read by all the change-box listeners above.
		selectAllParameters[ 0 ] = new Button( panelAction, SWT.CHECK );
		selectAllParameters[ 0 ].setText( this.al.bundle.getString("info.txt1146") );
		selectAllParameters[ 0 ].setForeground( parentControl.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
		selectAllParameters[ 0 ].setLayoutData( new GridData(GridData.CENTER, GridData.CENTER, true, false ) );
		
		// Sets every general, row and per-port change box to its own state; setSelection fires
		// none of their listeners, so nothing cascades back here.
		selectAllParameters[ 0 ].addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					for ( Button button : btChangeAdditional ) {
						if ( button != null) {
							button.setSelection( ( (Button)e.widget ).getSelection() );
						}
					}
					for ( Button button : selectRowSett ) {
						button.setSelection( ( (Button)e.widget ).getSelection() );
					}
					
					for ( Button[] buttons : selectRowSettingsElement ) {
						for ( Button button : buttons ) {
							button.setSelection( ( (Button)e.widget ).getSelection() );
						}
					}
				}
			} 
		);
		
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		
		
		Label separator2 = new Label( panelAction, SWT.SEPARATOR | SWT.HORIZONTAL );
		separator2.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		Composite c = new Composite( panelAction, SWT.NONE );
		c.setLayoutData( new GridData( GridData.CENTER, GridData.CENTER, false, false ) );
		// Two columns when the apply button is left out, three when it is present.
		c.setLayout( new GridLayout( ( disablePanelActions == true ? 2 : 3 ), true ) );
		Button clearConfigurationButton = new Button( c, SWT.PUSH );
		clearConfigurationButton.setText( this.al.bundle.getString("info.txt721") );
		clearConfigurationButton.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		// Resets the values, then unticks select-all and fires its listener so every change box is
		// cleared as well.
		clearConfigurationButton.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					clearConfigurationData( masterDevice );
					selectAllParameters[ 0 ].setSelection( false );
					selectAllParameters[ 0 ].notifyListeners( SWT.Selection, null );
				}
			} 
		);
		Button orginalConfigurationButton = new Button( c, SWT.PUSH );
		orginalConfigurationButton.setText( this.al.bundle.getString("info.txt1141") );
		orginalConfigurationButton.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		// Reloads the values from the device passed in as the original; change ticks are left as
		// they are.
		orginalConfigurationButton.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fillConfigurationData( orginalDevice );
				}
			} 
		);
		// The apply button exists only when panel actions are not disabled, which is the only path
		// here that constructs a SwitchMasterConfigurationSender.
		if ( disablePanelActions == false ) {
		    Button applyChangesButton = new Button( c, SWT.PUSH );
			applyChangesButton.setText( this.al.bundle.getString("info.txt1142") );
			applyChangesButton.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
			applyChangesButton.addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						boolean test = true;
						
						// Checks all four MAC texts of every port with isValidMac using "-" as
						// separator; the first invalid text stops both loops and blocks sending,
						// even for unticked slots.
						for ( int i = 1; i <= comboPortModeTab.length; i++ ) {
							for ( int j = 1; j <= btPortAllowTab[ i - 1 ].length; j++ ) {
								test = al.isValidMac( textPortMacTab[ i - 1 ][ j - 1 ].getText(), "-" );
								if ( test == false ) {
									break;
								}
							}
							if ( test == false ) {
								break;
							}
						}
						
						if( test == false ) {
							MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_ERROR );
							mb.setMessage( al.bundle.getString("info.txt521") );
							mb.open();
						} else { 
							// With nothing ticked a warning is shown and neither the map nor the
							// device is updated.
							if ( anyChangesSelected( btChangeAdditional, selectRowSettingsElement ) == true ) {
								// Ticks are stored and values written into the captured device
								// before the sender is created, so the sender sees the current
								// form.
								saveChangesMap( panelName, btChangeAdditional, selectRowSettingsElement, masterConfigurationChanges );
								saveConfiguration( masterDevice );
								// Uses the constructor's device and map captured by this listener,
								// not the fields that reloadPanel may have replaced.
								new SwitchMasterConfigurationSender( parentControl.getShell(), 
										panelName, 
										masterDevice, 
										masterConfigurationChanges );
							} else {
								MessageBox mb = new MessageBox( parentControl.getShell(), SWT.ICON_WARNING );
								mb.setText( al.bundle.getString("info.txt1061" ) );
								mb.setMessage( al.bundle.getString("info.txt1129") );
								mb.open();
							}
						}
					}
				} 
			);
		}
		
		// Values are filled before ticks are restored, and both run after the select-all holder
		// and btChangeAdditional are set, because fillChangesMap fires change-box listeners that
		// read them.
		fillConfigurationData( masterDevice );
		fillChangesMap( panelName, btChangeAdditional, selectRowSettingsElement , masterConfigurationChanges );
		


		// When the form goes away it shows on the tab whether any change is ticked, then stores
		// the ticks and writes the values into the device captured by the constructor.
		parentControl.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				// The tab item is found through mainControl's "TabItem" data; without one, or once
				// it is disposed, only the saving steps run.
				TabItem tabItem = (TabItem)mainControl.getData( "TabItem" );
				if ( tabItem != null && tabItem.isDisposed() == false ) {
					if ( anyChangesSelected( btChangeAdditional, selectRowSettingsElement ) == true ) {
						tabItem.setImage( SwitchMasterConfigurationEditor.update_indicator );
					} else {
						tabItem.setImage( SwitchMasterConfigurationEditor.update_indicator_disabled );
					}
				}
				saveChangesMap( panelName, btChangeAdditional, selectRowSettingsElement, masterConfigurationChanges );
				saveConfiguration( masterDevice );
			}
		} );
		
	}
	
	/**
	 * Returns true as soon as one per-port or general change box is ticked; the general boxes are
	 * checked only when no per-port box is.
	 */
	private boolean anyChangesSelected( Button[] btChangeAdd, Button[][] selectRowSettElement ) {
	
		boolean change = false;
		
		for ( Button[] row : selectRowSettElement ) {
			for ( Button button : row ) {
				if ( button.getSelection() == true ) {
					change = true;
					// Leaves just the inner loop; the outer loop goes on, but change stays true,
					// so the result is unaffected.
					break;
				}
			}
		}
		
		if ( change == false ) {
			for ( Button button : btChangeAdd ) {
				if ( button.getSelection() == true ) {
					change = true;
					break;
				}
			}
		}
		
		return change;
		
	}

	/**
	 * Ticks every change box whose FID/KID is stored as true under this panel's name; if the panel
	 * has no entry, nothing changes.
	 */
	private void fillChangesMap( final String panelName, 
			final Button[] btChangeAdd, 
			final Button[][] selectRowSettElement, 
			final HashMap< String, HashMap< String, HashMap< String, Boolean > > > masterConfigurationChanges ) {
		
		HashMap< String, HashMap< String, Boolean > > panelChanges = null;
		
		if ( masterConfigurationChanges.containsKey( panelName ) == true ) {
			panelChanges = masterConfigurationChanges.get( panelName );
		}
		
		if ( panelChanges != null ) {
			
			for ( Button[] row : selectRowSettElement ) {
				for ( Button button : row ) {
					String fid = (String)button.getData( "FID" );
					String[] kid = (String[])button.getData( "KID" );
					if ( fid != null && kid != null && kid.length > 0 && panelChanges.containsKey( fid ) == true ) {
						HashMap< String, Boolean > frameChanges = panelChanges.get( fid );
						for ( String key : kid ) {
							// A box with several KIDs is ticked when any one of them is stored as
							// true.
							if ( frameChanges.containsKey( key ) == true && frameChanges.get( key ) == true ) {
								button.setSelection( true );
								// setSelection alone fires no listener, so the Selection event is
								// sent by hand to update the row-select and select-all boxes.
								button.notifyListeners( SWT.Selection, null );
							}
						}
					}
				}
			}

			// General boxes are restored after the per-port boxes; either way each listener
			// recomputes select-all from all boxes.
			for ( Button button : btChangeAdd ) {
				String fid = (String)button.getData( "FID" );
				String[] kid = (String[])button.getData( "KID" );
				if ( fid != null && kid != null && kid.length > 0 && panelChanges.containsKey( fid ) == true ) {
					HashMap< String, Boolean > frameChanges = panelChanges.get( fid );
					for ( String key : kid ) {
						if ( frameChanges.containsKey( key ) == true && frameChanges.get( key ) == true ) {
							button.setSelection( true );
							button.notifyListeners( SWT.Selection, null );
						}
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Copies the device's "A" frame values into the widgets and re-derives which controls are
	 * enabled.
	 */
	private void fillConfigurationData( DeviceObject orginalDevice ) {
		// Get generall data ...
		this.btEnablePortAccessControl.setSelection( orginalDevice.getUdpData( "A", "EN" ).equals( "1" ) );
		try {
			int mupValue = Integer.parseInt( orginalDevice.getUdpData( "A", "MUP" ) );
			// A stored MUP of 2 shows as index 0, and 0 or 1 select that index; saveConfiguration
			// later writes the index, so a loaded 2 is saved back as 0.
			if ( mupValue == 2 ) {
				this.comboModeUnauthorized.select( 0 );
			} else {
				this.comboModeUnauthorized.select( mupValue );
			}
		} catch( NumberFormatException ex ) {
			// Value has not the correct structure, leave entry unchanged ...
		}
		// Setting the selection fires nothing, so the enable listener is triggered here to enable
		// or disable the dependent controls for the loaded state.
		this.btEnablePortAccessControl.notifyListeners( SWT.Selection, null );
		if( this.btEnablePortAccessControl.getSelection() == false ) {
			this.textDefaultVlan.setEnabled( false );
		}
		if( this.comboModeUnauthorized.getSelectionIndex() != 1 ) {
			this.textDefaultVlan.setEnabled( false );
		}
		// setText fires the modify listener, so a loaded value outside its range becomes "1", and
		// an unparsable one raises the error box first.
		this.textDefaultVlan.setText( orginalDevice.getUdpData( "A", "VUP" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthTimeout.setEnabled( false );
		}
		// The box is ticked only when EN_RT is exactly "128"; likewise EN_MR must be "64" and
		// EN_RA "32".
		this.btEnFallbackToMacAuthTimeout.setSelection( orginalDevice.getUdpData( "A", "EN_RT" ).equals( "128" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textRequestTimeOut.setEnabled( false );
		}
		this.textRequestTimeOut.setText( orginalDevice.getUdpData( "A", "RT" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthRejects.setEnabled( false );
		}
		this.btEnFallbackToMacAuthRejects.setSelection( orginalDevice.getUdpData( "A", "EN_MR" ).equals( "64" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textMaximumRejects.setEnabled( false );
		}
		this.textMaximumRejects.setText( orginalDevice.getUdpData( "A", "MR" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textSupplicatnTimeout.setEnabled( false );
		}
		this.textSupplicatnTimeout.setText( orginalDevice.getUdpData( "A", "QP" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnReauth.setEnabled( false );
		}
		this.btEnReauth.setSelection( orginalDevice.getUdpData( "A", "EN_RA" ).equals( "32" ) );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textReauthTime.setEnabled( false );
		}
		this.textReauthTime.setText( orginalDevice.getUdpData( "A", "RA" ) );
		// Get port specific data ...
		for ( int i = 0; i < this.portCount; i++ ) {
			for ( int x = 0; x < 4; x++ ) {
				if ( x == 1 ) {
					try {
						// The stored AM value is used directly as the combo index; unparsable text
						// leaves the current selection.
						int portMode = Integer.parseInt( orginalDevice.getUdpData( "A", "AM" + ( i + 1 ) ) );
						this.comboPortModeTab[ i ].select( portMode );
					} catch( NumberFormatException ex ) { }
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortModeTab[ i ].setEnabled( false );
					} else {
						this.comboPortModeTab[ i ].setEnabled( true );
					}
				} else if ( x == 3 ) {
					try {
						int maxMacValue = Integer.parseInt( orginalDevice.getUdpData( "A", "MC" + ( i + 1 ) ) );
						// Only counts 1..4 are accepted, e.g. MC "3" selects index 2; other
						// numbers leave the selection unchanged.
						if ( 1 <= maxMacValue && maxMacValue <= 4 ) {
							this.comboPortMaxMacTab[ i ].select( maxMacValue - 1 );
						}
					} catch( NumberFormatException ex ) { }					
					if( this.comboPortModeTab[ i ].getSelectionIndex() == 0 
							|| this.comboPortModeTab[ i ].getSelectionIndex() == 3 
							|| this.comboPortModeTab[ i ].getSelectionIndex() == 5 ) {
						this.comboPortMaxMacTab[ i ].setEnabled( true );
					} else {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					}
					// The enable box decides the final state: when ticked, the max-MAC combo ends
					// up enabled whatever the mode check above chose, and when unticked it ends up
					// disabled.
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					} else {
						this.comboPortMaxMacTab[ i ].setEnabled( true );
					}
				}
				// Allow and learn boxes are ticked only for "1", read with the same port/slot keys
				// the change boxes use, e.g. "MLE3_1".
				this.btPortAllowTab[ i ][ x ].setSelection( orginalDevice.getUdpData( "A", "MLE" + ( i + 1 ) + "_" + x ).equals( "1" ) );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortAllowTab[ i ][ x ].setEnabled( false );
				}
				this.btPortLearnTab[ i ][ x ].setSelection( orginalDevice.getUdpData( "A", "MLL" + ( i + 1 ) + "_" + x ).equals( "1" ) );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortLearnTab[ i ][ x ].setEnabled( false );
				}
				// The address key puts the one-based slot first: port index 0, slot 3 reads
				// "MAC4_1".
				this.textPortMacTab[ i ][ x ].setText( orginalDevice.getUdpData( "A", "MAC" + ( x + 1 ) + "_" + ( i + 1 ) ) );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.textPortMacTab[ i ][ x ].setEnabled( false );
				}
			}
		}		
	}

	/**
	 * Resets every widget to a blank state without touching the device; the values reach the
	 * device only on a later save.
	 */
	private void clearConfigurationData( DeviceObject orginalDevice ) {
		// Reset generall data ...
		this.btEnablePortAccessControl.setSelection( false );
		this.comboModeUnauthorized.select( 0 );
		if( this.btEnablePortAccessControl.getSelection() == false ) {
			this.textDefaultVlan.setEnabled( false );
		}
		if( this.comboModeUnauthorized.getSelectionIndex() != 1 ) {
			this.textDefaultVlan.setEnabled( false );
		}
		this.textDefaultVlan.setText( "0" );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthTimeout.setEnabled( false );
		}
		this.btEnFallbackToMacAuthTimeout.setSelection( false );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textRequestTimeOut.setEnabled( false );
		}
		// The modify listener turns this "0" into "1" because the range starts at 1; the same
		// happens to the rejects, supplicant and reauthentication fields.
		this.textRequestTimeOut.setText( "0" );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnFallbackToMacAuthRejects.setEnabled( false );
		}
		this.btEnFallbackToMacAuthRejects.setSelection( false );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textMaximumRejects.setEnabled( false );
		}
		this.textMaximumRejects.setText( "0" );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textSupplicatnTimeout.setEnabled( false );
		}
		this.textSupplicatnTimeout.setText( "0" );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.btEnReauth.setEnabled( false );
		}
		this.btEnReauth.setSelection( false );
		if( this.btEnablePortAccessControl.getSelection() == false || this.pvi == 0 ) {
			this.textReauthTime.setEnabled( false );
		}
		this.textReauthTime.setText( "0" );
		// Reset port specific data ...
		for ( int i = 0; i < this.portCount; i++ ) {
			for ( int x = 0; x < 4; x++ ) {
				if ( x == 1 ) {
					this.comboPortModeTab[ i ].select( 0 );
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortModeTab[ i ].setEnabled( false );
					}					
				} else if ( x == 3 ) {
					this.comboPortMaxMacTab[ i ].select( 0 );
					if( this.comboPortModeTab[ i ].getSelectionIndex() == 0 
								|| this.comboPortModeTab[ i ].getSelectionIndex() == 3 
								|| this.comboPortModeTab[ i ].getSelectionIndex() == 5 ) {
						this.comboPortMaxMacTab[ i ].setEnabled( true );
					} else {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					}				
					if( this.btEnablePortAccessControl.getSelection() == false ) {
						this.comboPortMaxMacTab[ i ].setEnabled( false );
					}
				}
				this.btPortAllowTab[ i ][ x ].setSelection( false );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortAllowTab[ i ][ x ].setEnabled( false );
				}
				this.btPortLearnTab[ i ][ x ].setSelection( false );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.btPortLearnTab[ i ][ x ].setEnabled( false );
				}
				// Fills each address with an all-zero MAC in the "-" separated form used by the
				// apply check.
				this.textPortMacTab[ i ][ x ].setText( "00-00-00-00-00-00" );
				if( this.btEnablePortAccessControl.getSelection() == false ) {
					this.textPortMacTab[ i ][ x ].setEnabled( false );
				}
			}
		}		
	}

	/**
	 * Writes the current ticks into the shared map, creating the panel and frame maps when
	 * missing; for example a ticked "MLE3_2" box leaves changes[panelName]["A"]["MLE3_2"] = true.
	 */
	private void saveChangesMap( final String panelName, 
			final Button[] btChangeAdd, 
			final Button[][] selectRowSettingsElement, 
			final HashMap< String, HashMap< String, HashMap< String, Boolean > > > masterConfigurationChanges ) {
		
		HashMap< String, HashMap< String, Boolean > > panelChanges = null;
		
		if ( masterConfigurationChanges.containsKey( panelName ) == true ) {
			panelChanges = masterConfigurationChanges.get( panelName );
		} else {
			panelChanges = new HashMap< String, HashMap< String, Boolean > >();
			masterConfigurationChanges.put( panelName, panelChanges );
		}
		
		for ( Button[] row : selectRowSettingsElement ) {
			for ( Button button : row ) {
				String fid = (String)button.getData( "FID" );
				String[] kid = (String[])button.getData( "KID" );
				if ( fid != null && kid != null && kid.length > 0 ) {
					HashMap< String, Boolean > frameChanges = null;
					if ( panelChanges.containsKey( fid ) == true ) {
						frameChanges = panelChanges.get( fid );
						for ( String key : kid ) {
							// Each box's keys are removed first and added back only if it is
							// ticked, so unticking a box drops its entry instead of storing false.
							frameChanges.remove( key );
						}
					} else {
						frameChanges = new HashMap< String, Boolean >();
						panelChanges.put( fid, frameChanges );
					}
					if ( button.getSelection() == true ) {
						for ( String key : kid ) {
							frameChanges.put( key, true );
						}
					}					
				}
			}
		}
		
		for ( Button button : btChangeAdd ) {
			String fid = (String)button.getData( "FID" );
			String[] kid = (String[])button.getData( "KID" );
			if ( fid != null && kid != null && kid.length > 0 ) {
				HashMap< String, Boolean > frameChanges = null;
				if ( panelChanges.containsKey( fid ) == true ) {
					frameChanges = panelChanges.get( fid );
					for ( String key : kid ) {
						frameChanges.remove( key );
					}
				} else {
					frameChanges = new HashMap< String, Boolean >();
					panelChanges.put( fid, frameChanges );
				}
				if ( button.getSelection() == true ) {
					for ( String key : kid ) {
						frameChanges.put( key, true );
					}
				}	
			}
		}
		
	}

	/**
	 * Writes every widget value into the device's "A" frame, using the same keys
	 * fillConfigurationData reads.
	 */
	private void saveConfiguration( DeviceObject device ) {
		String setData = "";
		setData = ( this.btEnablePortAccessControl.getSelection() == true ? "1" : "0" );
		device.setDeviceUdpData( "A", "EN", setData );
		// The combo index (0 or 1) is stored as MUP.
		setData = "" + this.comboModeUnauthorized.getSelectionIndex();
		device.setDeviceUdpData( "A", "MUP", setData );
		device.setDeviceUdpData( "A", "VUP", this.textDefaultVlan.getText() );
		// Ticked fallback and reauth boxes are written as "128", "64" and "32", and unticked as
		// "0".
		setData = ( this.btEnFallbackToMacAuthTimeout.getSelection() == true ? "128" : "0" );
		device.setDeviceUdpData( "A", "EN_RT", setData );
		device.setDeviceUdpData( "A", "RT", this.textRequestTimeOut.getText() );
		setData = ( this.btEnFallbackToMacAuthRejects.getSelection() == true ? "64" : "0" );
		device.setDeviceUdpData( "A", "EN_MR", setData );
		device.setDeviceUdpData( "A", "MR", this.textMaximumRejects.getText() );
		device.setDeviceUdpData( "A", "QP", this.textSupplicatnTimeout.getText() );
		setData = ( this.btEnReauth.getSelection() == true ? "32" : "0" );
		device.setDeviceUdpData( "A", "EN_RA", setData );
		device.setDeviceUdpData( "A", "RA", this.textReauthTime.getText() );
		// Manage port specific data ...
		for ( int i = 1; i <= this.portCount; i++ ) {
			// This loop counts ports from 1 while the arrays are zero-based, hence i - 1.
			device.setDeviceUdpData( "A", "AM" + i, "" + this.comboPortModeTab[ i - 1 ].getSelectionIndex() );
			// Stored as index + 1, so index 0..3 becomes "1".."4".
			device.setDeviceUdpData( "A", "MC" + i, "" + ( this.comboPortMaxMacTab[ i -1 ].getSelectionIndex() + 1 ) );
			for ( int j = 1; j <= this.btPortAllowTab[ i - 1 ].length; j++ ) {
				setData = ( this.btPortAllowTab[ i - 1 ][ j - 1 ].getSelection() == true ? "1" : "0" );
				// For i = 3 and j = 3 this writes MLE3_2 and MLL3_2 with the zero-based slot, and
				// MAC3_3 with the one-based slot first.
				device.setDeviceUdpData( "A", "MLE" + i + "_" + ( j - 1 ), setData );
				setData = ( this.btPortLearnTab[ i - 1 ][ j - 1 ].getSelection() == true ? "1" : "0" );
				device.setDeviceUdpData( "A", "MLL" + i + "_" + ( j - 1 ), setData );
				device.setDeviceUdpData( "A", "MAC" + j + "_" + i, this.textPortMacTab[ i - 1 ][ j - 1 ].getText() );
			}
		}
		
	}

	/**
	 * Stores ticks and values using the current fields, so after reloadPanel it targets the new
	 * device and map.
	 */
	@Override
	public void savePanel() {
		saveChangesMap( this.panelName, this.btChangeAdditional, this.selectRowSettingsElement, this.masterConfigurationChanges );
		saveConfiguration( this.masterDevice );
	}

	/**
	 * Only swaps the two references; widgets keep their values, and only savePanel uses the new
	 * ones, as the apply and dispose handlers hold the constructor's arguments.
	 */
	@Override
	public void reloadPanel( final DeviceObject masterDevice, 
			final HashMap< String, HashMap< String, HashMap< String, Boolean > > > masterConfigurationChanges ) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

}
