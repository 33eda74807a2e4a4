/*
 * Builds an SWT editor page for a switch's IGMP, MLD and IGMP querier settings, and keeps two
 * kinds of state in step. The first is the value widgets, which are loaded from and written back
 * to a DeviceObject under frame "J" keys. The second is a grey "change" checkbox beside each
 * value, whose state is recorded in a nested map of panel name, then frame id, then key. The
 * constructor lays out four groups, sized by the port count and the querier count read from the
 * master device, then loads values with fillConfigurationData and restores the checkbox state with
 * fillChangesMap. Every change-checkbox listener recomputes a panel-wide select-all checkbox as
 * the AND of all change checkboxes, and row buttons do the same for one port row. The apply
 * button, disposal and savePanel all run saveChangesMap and then saveConfiguration; the apply
 * button first range-checks six text fields and afterwards hands the device and the map to
 * SwitchMasterConfigurationSender.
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
 * Implements SettingsPanel through savePanel and reloadPanel; everything else is built and wired
 * in the constructor. The widget arrays below are fields so that the anonymous listeners and the
 * private helpers can reach them after construction.
 */
public class IgmpSettingsPanel implements SettingsPanel {

	// Panel Name
	private String panelName = null;

	/**
	 * Device whose values fill the panel at start and receive saveConfiguration's writes;
	 * clearConfigurationData and fillConfigurationData read the querier count NOUQ from this
	 * field, and reloadPanel can replace it.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Change map held by reference, so writes are visible to whoever passed it in: panel name,
	 * then frame id (always "J" in this class), then key, then true. Only true entries are
	 * written; a key whose box is unchecked is removed rather than stored as false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;

	// All Change-Buttons
	private Button[] btChangeAdditional = null;

	/**
	 * Per-port change checkboxes for the IGMP enable row, one per port in port order; element i
	 * carries KID "PEM" + (i + 1), so port 1 is "PEM1". The array is sized in the constructor
	 * before any widget exists.
	 */
	private Button[] selectRowIgmpEnElement = null;
	/**
	 * Per-port change checkboxes for the IGMP static router row; element i carries KID "SRPM" + (i
	 * + 1).
	 */
	private Button[] selectRowIgmpPortElement = null;
	/**
	 * Per-port change checkboxes for the MLD enable row, KID "MLDPEM" + (i + 1).
	 */
	private Button[] selectRowMldEnElement = null;
	/**
	 * Per-port change checkboxes for the MLD static router row, KID "MLDSRPM" + (i + 1).
	 */
	private Button[] selectRowMldPortElement = null;

	// IGMP Querier
	private Button[] selectQuerierModeElement = null;
	/**
	 * Querier change checkboxes, one array per querier column, each with one element per querier
	 * row; KIDs are "QM", "QROBUST", "QVID", "QINT", "QRT" or "QIPV4" plus the 1-based row number.
	 * They have length 0 when NOUQ cannot be parsed or is 0, and every loop over them then does
	 * nothing.
	 */
	private Button[] selectQuerierRobustElement = null;
	private Button[] selectQuerierVIDElement = null;
	private Button[] selectQuerierIntElement = null;
	private Button[] selectQuerierResElement = null;
	/**
	 * Allocated only in the querier section of the constructor, after the global change listeners
	 * that loop over these fields were already registered.
	 */
	private Button[] selectQuerierIPv4Element = null;

	/* Class fields */
	private ApplicationLogic al = null;

	/* global fields */
	private Button btIgmpEn = null;
	/**
	 * Global IGMP flag checkboxes; each is saved as "1" when checked and "0" otherwise: btIgmpFle
	 * under GF1, btIgmpRepAgr under GF3, btIgmpFlooding under GF2.
	 */
	private Button btIgmpFle = null;
	private Button btIgmpRepAgr = null;
	private Button btIgmpFlooding = null;
	/**
	 * Radio pair that shares one key, GF4: selecting btIgmpMultiCastRouter stores "0", anything
	 * else stores "1".
	 */
	private Button btIgmpMultiCastRouter = null;
	private Button btIgmpByQuery = null;

	/**
	 * MLD counterparts of the IGMP flags, keyed MLDGF0 to MLDGF4; they are only loaded and saved
	 * when the device has frame "L" and its SF2_17 is "1".
	 */
	private Button btMldEn = null;
	private Button btMldFle = null;
	private Button btMldRepAgr = null;
	private Button btMldFlooding = null;
	private Button btMldMultiCastRouter = null;
	/**
	 * Radio pair for MLDGF4, following the same "0" and "1" rule as the IGMP pair.
	 */
	private Button btMldByQuery = null;

	/**
	 * Group limit text, saved verbatim under IGL; the apply button requires an integer within the
	 * device's AMINFIGL..AMAXFIGL range.
	 */
	private Text txtGroupLimit = null;

	/**
	 * Per-port IGMP enable (PEM) and static router (SRPM) value checkboxes; a static router box is
	 * unchecked and disabled whenever its port's enable box is unchecked.
	 */
	private Button[] btPortIgmpEn = null;
	private Button[] btPortIgmpStaticRtP = null;

	/**
	 * Per-port MLD enable (MLDPEM) and static router (MLDSRPM) value checkboxes, tied together by
	 * the same enable rule as the IGMP pair.
	 */
	private Button[] btPortMldEn = null;
	private Button[] btPortMldStaticRtP = null;

	/**
	 * Timing texts saved verbatim: GMI here, accepted by the apply button only as an integer from
	 * 200 to 1000.
	 */
	private Text txtGrpMemInt = null;
	/**
	 * Saved under MRT; the apply button requires 1 to 25.
	 */
	private Text txtMaxResTim = null;
	/**
	 * Saved under LMQT; the apply button requires 1 to 175.
	 */
	private Text txtLastMemQuer = null;
	/**
	 * Saved under NDI; the apply button requires 12 to 554.
	 */
	private Text txtNeighDeadInt = null;
	/**
	 * Saved under RATBQ; the apply button requires 200 to 1000.
	 */
	private Text txtByQueryAgTim = null;

	/**
	 * Querier enable checkbox saved under GF5; it is enabled only when the device reports at least
	 * one querier.
	 */
	private Button btQuerierEn = null;

	/**
	 * Per-querier value widgets, indexed like the querier change arrays. The two combos store
	 * their selection index as the value, and the four texts are stored verbatim under QVID, QINT,
	 * QRT and QIPV4 plus the row number.
	 */
	private Combo[] querierMode = null;
	private Combo[] querierRobust = null;
	private Text[] querierVid = null;
	private Text[] querierInterval = null;
	private Text[] querierResponse = null;
	private Text[] querierIpv4 = null;

	/* Class constructor */
	public IgmpSettingsPanel(String panelName, Composite mainControl, DeviceObject orginalDevice, DeviceObject masterDevice,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges,
			boolean disablePanelActions) {
		// Class fields
		this.panelName = panelName;
		// Inside the constructor, the parameters masterDevice, panelName and
		// masterConfigurationChanges shadow the fields of the same names, so every anonymous
		// listener created below captures these parameter values rather than reading the fields.
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		// Shared application object; its bundle supplies every localized text on the panel.
		this.al = ApplicationLogic.getApplicationLogicInstance();

		// Available Ports
		final String articleNumber = this.masterDevice.getUdpData("M", "ARTNO");
		// The port count sizes all per-port arrays and the second group's grid (portCount + 1
		// columns); the article number is read from frame "M" of the master device.
		final int portCount = Switch.getPortCount(articleNumber);

		// Layout of parent
		mainControl.setLayout(new GridLayout(1, true));

		// Composite with scrolledComposite 
		final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.V_SCROLL | SWT.H_SCROLL);
		// The scrolled area grabs all spare space in mainControl's one-column grid; the action
		// panel added near the end of the constructor sits below it.
		scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Composite (parent) for scrolledComposite 
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);

		// Selecting Alls
		final Button[] selectAllParameters = new Button[1];

		// Labels
		final Label[] label = new Label[1];

		// Row select buttons
		final Button[] selectRowIgmpEn = new Button[1];
		// One-element arrays let the anonymous listeners refer to buttons that are created further
		// down: the array reference is final, and its slot is filled later.
		// selectAllParameters[0], for example, is only set after all the change listeners exist,
		// so none of them may fire before then.
		final Button[] selectRowIgmpPorts = new Button[1];
		// The per-port change arrays are sized now, before any listener that loops over them is
		// registered; their elements are created in the second group.
		this.selectRowIgmpEnElement = new Button[portCount];
		this.selectRowIgmpPortElement = new Button[portCount];
		final Button[] selectRowMldEn = new Button[1];
		final Button[] selectRowMldPorts = new Button[1];
		this.selectRowMldEnElement = new Button[portCount];
		this.selectRowMldPortElement = new Button[portCount];

		// Reused for each of the four groups below; each new Group is a child of parentControl.
		Group grp;
		/*******************************************************************************************************************/
		/******************* Layout of parent ******************************************************************************/
		/*******************************************************************************************************************/
		// Layout of parent
		GridLayout gl = new GridLayout();
		// A single column, so the four groups stack vertically inside the scrolled content.
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 5;
		// Margins and spacing are fixed at 5 pixels; the groups use the same values except where a
		// group sets its own.
		parentControl.setLayout(gl);

		/******************* First Group ***********************************************************************************/
		// Information
		GridData gd = new GridData();
		// Each group stretches horizontally across the scrolled content but keeps its natural
		// height.
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		// Group
		grp = new Group(parentControl, SWT.NONE);
		// The first group holds the global IGMP and MLD flags, the group limit and the multicast
		// router choice.
		grp.setText(al.bundle.getString("info.txt178"));
		grp.setLayoutData(gd);

		// Layout of grp
		gl = new GridLayout();
		// Five columns: row label, IGMP value, IGMP change, MLD value, MLD change. Every row below
		// adds exactly five cells; a row with a missing or extra cell would shift every later
		// widget into the wrong column.
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 5;
		grp.setLayout(gl);

		// Blank corner cell above the row-label column.
		label[0] = new Label(grp, SWT.NONE);
		label[0].setText("");
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		label[0] = new Label(grp, SWT.NONE);
		// The IGMP header spans the value and change columns (2 cells), as does the MLD header, so
		// 1 + 2 + 2 = 5 cells fill the header row.
		label[0].setText("IGMP");
		label[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false, 2, 1));

		label[0] = new Label(grp, SWT.NONE);
		label[0].setText("MLD");
		label[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false, 2, 1));

		label[0] = new Label(grp, SWT.NONE);
		// Label of the first data row; its IGMP and MLD cells hold GF0 and MLDGF0.
		label[0].setText(al.bundle.getString("info.txt893"));
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		/********************* Global Enable IGMP ***************************************************************************/

		this.btIgmpEn = new Button(grp, SWT.CHECK);
		// IGMP global flag checkbox for GF0; its state comes from fillConfigurationData and is
		// written back by saveConfiguration.
		this.btIgmpEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));

		// Change checkbox for GF0. Like every change checkbox it carries FID "J" and a KID array
		// naming the device key that its value widget is saved under; saveChangesMap and
		// fillChangesMap find the map entry through these two data slots.
		final Button btChangeIgmpEn = new Button(grp, SWT.CHECK);
		btChangeIgmpEn.setText(al.bundle.getString("info.txt1140"));
		btChangeIgmpEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		// Dark grey text marks the change checkboxes apart from the value widgets.
		btChangeIgmpEn.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIgmpEn.setData("FID", "J");
		// KID is an array because the map code loops over all keys of a box, although each box on
		// this panel names one key.
		btChangeIgmpEn.setData("KID", new String[] { "GF0" });
		// Only the checked case needs a full scan: select-all may become checked only when every
		// change checkbox on the panel is checked, while unchecking this one can only clear
		// select-all.
		btChangeIgmpEn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					// AND over btChangeAdditional (17 buttons), the four per-port rows and the six
					// querier columns; with 8 ports and 2 queriers that is 17 + 4 × 8 + 6 × 2 = 61
					// checkboxes, and one unchecked box leaves select-all off.
					boolean selection = true;
					// btChangeAdditional is read from the field at click time; it is assigned near
					// the end of the constructor, so this listener must not run before
					// construction reaches that point.
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						// Querier arrays have length 0 when there are no queriers, and these loops
						// then leave the AND unchanged.
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// MLD global flag checkbox for MLDGF0; it shares the row with GF0, but its state is only
		// loaded and saved when frame "L" exists and SF2_17 is "1", and otherwise it keeps
		// whatever it showed before.
		this.btMldEn = new Button(grp, SWT.CHECK);
		this.btMldEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));

		// Change checkbox for MLDGF0, built like the GF0 box so that both map helpers treat it the
		// same way.
		final Button btChangeMldEn = new Button(grp, SWT.CHECK);
		btChangeMldEn.setText(al.bundle.getString("info.txt1140"));
		btChangeMldEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));
		btChangeMldEn.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMldEn.setData("FID", "J");
		// The key is "MLDGF0", matching the key saveConfiguration writes for btMldEn.
		btChangeMldEn.setData("KID", new String[] { "MLDGF0" });
		// Same select-all computation as for GF0: a full AND on check, and a plain clear of
		// select-all on uncheck.
		btChangeMldEn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// e.widget is this checkbox, both for a user click and for a notifyListeners call
				// from fillChangesMap.
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// Label of the GF1 / MLDGF1 row.
		label[0] = new Label(grp, SWT.NONE);
		label[0].setText(al.bundle.getString("info.txt894"));
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		// IGMP value checkbox for GF1.
		this.btIgmpFle = new Button(grp, SWT.CHECK);
		this.btIgmpFle.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));

		// Change checkbox for GF1.
		final Button btChangeIgmpFle = new Button(grp, SWT.CHECK);
		btChangeIgmpFle.setText(al.bundle.getString("info.txt1140"));
		btChangeIgmpFle.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeIgmpFle.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIgmpFle.setData("FID", "J");
		// The key "GF1" matches the key that fillConfigurationData reads into btIgmpFle.
		btChangeIgmpFle.setData("KID", new String[] { "GF1" });
		// Same select-all computation; the per-port arrays are scanned in a different order than
		// in the GF0 listener, which does not matter for an AND.
		btChangeIgmpFle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Unchecked falls to the else branch, which clears select-all without scanning
				// anything.
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// MLD value checkbox for MLDGF1, read and written only when frame "L" and SF2_17 allow it.
		this.btMldFle = new Button(grp, SWT.CHECK);
		this.btMldFle.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));

		// Change checkbox for MLDGF1.
		final Button btChangeMldFle = new Button(grp, SWT.CHECK);
		btChangeMldFle.setText(al.bundle.getString("info.txt1140"));
		btChangeMldFle.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeMldFle.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMldFle.setData("FID", "J");
		btChangeMldFle.setData("KID", new String[] { "MLDGF1" });
		// Same select-all computation over all change checkboxes.
		btChangeMldFle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// Label of the GF3 / MLDGF3 row.
		label[0] = new Label(grp, SWT.NONE);
		label[0].setText(al.bundle.getString("info.txt895"));
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		// IGMP value checkbox for GF3.
		this.btIgmpRepAgr = new Button(grp, SWT.CHECK);
		this.btIgmpRepAgr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));

		// Change checkbox for GF3.
		final Button btChangeIgmpRepAgr = new Button(grp, SWT.CHECK);
		btChangeIgmpRepAgr.setText(al.bundle.getString("info.txt1140"));
		btChangeIgmpRepAgr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeIgmpRepAgr.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIgmpRepAgr.setData("FID", "J");
		// The key is "GF3", matching the key saveConfiguration writes for btIgmpRepAgr.
		btChangeIgmpRepAgr.setData("KID", new String[] { "GF3" });
		// Same select-all computation over all change checkboxes.
		btChangeIgmpRepAgr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// MLD value checkbox for MLDGF3.
		this.btMldRepAgr = new Button(grp, SWT.CHECK);
		this.btMldRepAgr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));

		// Change checkbox for MLDGF3.
		final Button btChangeMldRepAgr = new Button(grp, SWT.CHECK);
		btChangeMldRepAgr.setText(al.bundle.getString("info.txt1140"));
		btChangeMldRepAgr.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeMldRepAgr.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMldRepAgr.setData("FID", "J");
		btChangeMldRepAgr.setData("KID", new String[] { "MLDGF3" });
		// Same select-all computation over all change checkboxes.
		btChangeMldRepAgr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// Label of the GF2 / MLDGF2 row.
		label[0] = new Label(grp, SWT.NONE);
		label[0].setText(al.bundle.getString("info.txt896"));
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		// IGMP value checkbox for GF2.
		this.btIgmpFlooding = new Button(grp, SWT.CHECK);
		this.btIgmpFlooding.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));

		// Change checkbox for GF2.
		final Button btChangeIgmpFlooding = new Button(grp, SWT.CHECK);
		btChangeIgmpFlooding.setText(al.bundle.getString("info.txt1140"));
		btChangeIgmpFlooding.setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false));
		btChangeIgmpFlooding.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIgmpFlooding.setData("FID", "J");
		// The key is "GF2", matching the key saveConfiguration writes for btIgmpFlooding.
		btChangeIgmpFlooding.setData("KID", new String[] { "GF2" });
		// Same select-all computation over all change checkboxes.
		btChangeIgmpFlooding.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// MLD value checkbox for MLDGF2.
		this.btMldFlooding = new Button(grp, SWT.CHECK);
		this.btMldFlooding.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));

		// Change checkbox for MLDGF2.
		final Button btChangeMldFlooding = new Button(grp, SWT.CHECK);
		btChangeMldFlooding.setText(al.bundle.getString("info.txt1140"));
		btChangeMldFlooding.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeMldFlooding.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMldFlooding.setData("FID", "J");
		btChangeMldFlooding.setData("KID", new String[] { "MLDGF2" });
		// Same select-all computation over all change checkboxes.
		btChangeMldFlooding.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// Label of the GF4 / MLDGF4 row, whose values are radio pairs instead of checkboxes.
		label[0] = new Label(grp, SWT.NONE);
		label[0].setText(al.bundle.getString("info.txt898"));
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		// SWT groups radio buttons by parent, so each pair gets its own composite; if the IGMP and
		// MLD radios shared the group, choosing one would clear the other three.
		Composite cRadioBt = new Composite(grp, SWT.NONE);
		cRadioBt.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));
		// A vertical row layout stacks the two radios inside one grid cell, so the row still has
		// five cells.
		cRadioBt.setLayout(new RowLayout(SWT.VERTICAL));

		// This radio stands for GF4 = "0"; fillConfigurationData selects it for "0" and
		// saveConfiguration writes "0" while it is selected.
		this.btIgmpMultiCastRouter = new Button(cRadioBt, SWT.RADIO);
		this.btIgmpMultiCastRouter.setText(al.bundle.getString("info.txt899"));

		// This radio stands for GF4 = "1".
		this.btIgmpByQuery = new Button(cRadioBt, SWT.RADIO);
		this.btIgmpByQuery.setText(al.bundle.getString("info.txt900"));

		// A single change checkbox covers both radios, because both map to the one key GF4.
		final Button btChangeIgmpGroupMRD = new Button(grp, SWT.CHECK);
		btChangeIgmpGroupMRD.setText(al.bundle.getString("info.txt1140"));
		btChangeIgmpGroupMRD.setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false));
		btChangeIgmpGroupMRD.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeIgmpGroupMRD.setData("FID", "J");
		btChangeIgmpGroupMRD.setData("KID", new String[] { "GF4" });
		// Same select-all computation over all change checkboxes.
		btChangeIgmpGroupMRD.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// A fresh composite for the MLD pair keeps it out of the IGMP radios' group.
		cRadioBt = new Composite(grp, SWT.NONE);
		cRadioBt.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));
		cRadioBt.setLayout(new RowLayout(SWT.VERTICAL));

		// MLD radio for MLDGF4 = "0".
		this.btMldMultiCastRouter = new Button(cRadioBt, SWT.RADIO);
		this.btMldMultiCastRouter.setText(al.bundle.getString("info.txt899"));

		// MLD radio for MLDGF4 = "1".
		this.btMldByQuery = new Button(cRadioBt, SWT.RADIO);
		this.btMldByQuery.setText(al.bundle.getString("info.txt900"));

		// Change checkbox for MLDGF4, covering both MLD radios.
		final Button btChangeMldGroupMRD = new Button(grp, SWT.CHECK);
		btChangeMldGroupMRD.setText(al.bundle.getString("info.txt1140"));
		btChangeMldGroupMRD.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeMldGroupMRD.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMldGroupMRD.setData("FID", "J");
		btChangeMldGroupMRD.setData("KID", new String[] { "MLDGF4" });
		// Same select-all computation over all change checkboxes.
		btChangeMldGroupMRD.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		label[0] = new Label(grp, SWT.NONE);
		// The label shows the device's allowed range for IGL, read from AMINFIGL and AMAXFIGL; the
		// apply button checks the text against the same two keys.
		label[0].setText(al.bundle.getString("info.txt897") + " ["
				+ this.masterDevice.getUdpData("J", "AMINFIGL") + " - "
				+ this.masterDevice.getUdpData("J", "AMAXFIGL") + "]");
		label[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false));

		// Label (1) + text (3) + change box (1) = 5 cells, so the group limit row spans both the
		// IGMP and the MLD value columns.
		gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.widthHint = 50;
		gd.horizontalSpan = 3;

		// Group limit text; fillConfigurationData copies IGL into it unchanged.
		this.txtGroupLimit = new Text(grp, SWT.BORDER);
		this.txtGroupLimit.setLayoutData(gd);

		// Change checkbox for IGL, in the last column of the five.
		final Button btChangeGroupLimit = new Button(grp, SWT.CHECK);
		btChangeGroupLimit.setText(al.bundle.getString("info.txt1140"));
		btChangeGroupLimit.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeGroupLimit.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeGroupLimit.setData("FID", "J");
		// The key is "IGL", the same key saveConfiguration writes from txtGroupLimit.
		btChangeGroupLimit.setData("KID", new String[] { "IGL" });
		// Same select-all computation over all change checkboxes.
		btChangeGroupLimit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		/******************* End First Group **********************************************************************************/

		/******************* Second Group *************************************************************************************/

		// Information
		gd = new GridData();
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		// Group
		grp = new Group(parentControl, SWT.NONE);
		// The second group holds the per-port grid: a value row and a change row for each of IGMP
		// enable, IGMP static router, MLD enable and MLD static router.
		grp.setLayoutData(gd);
		grp.setText(al.bundle.getString("info.txt142"));

		// Layout of grp
		gl = new GridLayout();
		// One label column plus one column per port; 8 ports give 9 columns, and each of the nine
		// rows below adds exactly nine cells: a label or row button, then one cell per port.
		gl.numColumns = portCount + 1;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		// No horizontal gap between the port columns.
		gl.horizontalSpacing = 0;
		grp.setLayout(gl);

		// first row
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;

		label[0] = new Label(grp, SWT.NONE);
		// Heading of the label column in the port-number row.
		label[0].setText(al.bundle.getString("info.txt69"));
		label[0].setLayoutData(gd);

		// Port labels are 1-based, so the label above column i reads i + 1, the same number used
		// as the key suffix for that port.
		for (int i = 0; i < portCount; i++) {
			gd = new GridData();
			gd.horizontalAlignment = GridData.CENTER;
			gd.grabExcessHorizontalSpace = true;
			label[0] = new Label(grp, SWT.NONE);
			label[0].setText("" + (i + 1));
			label[0].setLayoutData(gd);
		}

		// Row button in the first column; it checks or unchecks every IGMP-enable change box in
		// the row.
		selectRowIgmpEn[0] = new Button(grp, SWT.CHECK);
		selectRowIgmpEn[0].setText(al.bundle.getString("info.txt1145"));
		selectRowIgmpEn[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		selectRowIgmpEn[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowIgmpEn[0].setBackground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_GRAY));
		// SWT's setSelection fires no Selection event, so checking the row's boxes does not run
		// their own listeners; this listener therefore recomputes select-all itself after checking
		// them.
		selectRowIgmpEn[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					// The row's boxes are checked first so that the AND below already sees them.
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						button.setSelection(true);
					}
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else {
					// Unchecking the row can only make select-all false; the row's boxes are then
					// cleared as well.
					selectAllParameters[0].setSelection(false);
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						button.setSelection(false);
					}
				}
			}
		});

		// Per-port IGMP-enable change boxes, one per port column, in port order.
		for (int i = 0; i < portCount; i++) {
			this.selectRowIgmpEnElement[i] = new Button(grp, SWT.CHECK);
			this.selectRowIgmpEnElement[i].setText(al
					.bundle.getString("info.txt1140"));
			this.selectRowIgmpEnElement[i].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectRowIgmpEnElement[i].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectRowIgmpEnElement[i].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			// FID and KID tie the box to map entry "J" / "PEM" + port, the same key that
			// saveConfiguration uses for btPortIgmpEn of that port.
			this.selectRowIgmpEnElement[i].setData("FID", "J");
			this.selectRowIgmpEnElement[i].setData("KID", new String[] { "PEM"
					+ (i + 1) });
			// Besides select-all, this listener keeps the row button true exactly when all boxes
			// in its row are checked.
			this.selectRowIgmpEnElement[i]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								// rowSelection is the AND of this row alone; with 8 ports,
								// checking the eighth box after the other seven makes it true and
								// ticks the row button.
								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								// Unchecking one box breaks both the row's AND and the panel's
								// AND, so both are cleared without a scan.
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;

		label[0] = new Label(grp, SWT.NONE);
		// Label of the IGMP enable value row.
		label[0].setText("IGMP " + al.bundle.getString("info.txt893"));
		label[0].setLayoutData(gd);

		// Per-port IGMP enable value boxes, saved as "PEM" + port number.
		this.btPortIgmpEn = new Button[portCount];
		for (int i = 0; i < portCount; i++) {
			gd = new GridData();
			gd.horizontalAlignment = GridData.CENTER;
			gd.grabExcessHorizontalSpace = true;
			// Each value box sits directly below its port's change box in the same column.
			this.btPortIgmpEn[i] = new Button(grp, SWT.CHECK);
			this.btPortIgmpEn[i].setLayoutData(gd);
		}

		// Row button for the IGMP static router change row.
		selectRowIgmpPorts[0] = new Button(grp, SWT.CHECK);
		selectRowIgmpPorts[0].setText(al.bundle.getString("info.txt1145"));
		selectRowIgmpPorts[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		selectRowIgmpPorts[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowIgmpPorts[0].setBackground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_GRAY));
		// Same row logic as the IGMP-enable row button, acting on the SRPM change boxes.
		selectRowIgmpPorts[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					// The row is checked before the AND runs, as SWT raises no Selection events
					// for these programmatic changes.
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						button.setSelection(true);
					}
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else {
					// Clears select-all and the whole SRPM change row.
					selectAllParameters[0].setSelection(false);
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						button.setSelection(false);
					}
				}
			}
		});

		// Per-port IGMP static router change boxes, keyed "SRPM" + port number.
		for (int i = 0; i < portCount; i++) {
			this.selectRowIgmpPortElement[i] = new Button(grp, SWT.CHECK);
			this.selectRowIgmpPortElement[i].setText(al.bundle
					.getString("info.txt1140"));
			this.selectRowIgmpPortElement[i].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectRowIgmpPortElement[i].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectRowIgmpPortElement[i].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectRowIgmpPortElement[i].setData("FID", "J");
			this.selectRowIgmpPortElement[i].setData("KID", new String[] { "SRPM"
					+ (i + 1) });
			// Keeps the SRPM row button in step with its boxes, then recomputes select-all.
			this.selectRowIgmpPortElement[i]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
								}
								// AND over the SRPM row alone; it decides the row button.
								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpPorts[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								// One unchecked box clears both the row button and select-all.
								selectAllParameters[0].setSelection(false);
								selectRowIgmpPorts[0].setSelection(false);
							}
						}
					});
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;

		label[0] = new Label(grp, SWT.NONE);
		// Label of the IGMP static router value row.
		label[0].setText("IGMP " + al.bundle.getString("info.txt901"));
		label[0].setLayoutData(gd);

		// Per-port IGMP static router value boxes, saved as "SRPM" + port number.
		this.btPortIgmpStaticRtP = new Button[portCount];
		for (int i = 0; i < portCount; i++) {
			gd = new GridData();
			gd.horizontalAlignment = GridData.CENTER;
			gd.grabExcessHorizontalSpace = true;
			this.btPortIgmpStaticRtP[i] = new Button(grp, SWT.CHECK);
			this.btPortIgmpStaticRtP[i].setLayoutData(gd);
			// The just-created enable boxes are all unchecked, so at this point every static
			// router box starts unchecked and disabled; fillConfigurationData then enables the
			// ones whose port is IGMP-enabled.
			if (!this.btPortIgmpEn[i].getSelection()) {
				this.btPortIgmpStaticRtP[i].setSelection(false);
				this.btPortIgmpStaticRtP[i].setEnabled(false);
			}
		}
		// A static router port can only be set on an IGMP enabled port
		for (int i = 0; i < portCount; i++) {
			// A final copy of the loop index for the anonymous listener to capture.
			final int j = i;
			// A user toggling a port's IGMP enable box updates that port's static router box:
			// disabling the port clears and disables it, and enabling the port only re-enables it,
			// leaving it unchecked.
			this.btPortIgmpEn[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					if (!IgmpSettingsPanel.this.btPortIgmpEn[j].getSelection()) {
						IgmpSettingsPanel.this.btPortIgmpStaticRtP[j].setSelection(false);
						IgmpSettingsPanel.this.btPortIgmpStaticRtP[j].setEnabled(false);
					} else
						IgmpSettingsPanel.this.btPortIgmpStaticRtP[j].setEnabled(true);
				}
			});
		}

		// Row button for the MLD enable change row.
		selectRowMldEn[0] = new Button(grp, SWT.CHECK);
		selectRowMldEn[0].setText(al.bundle.getString("info.txt1145"));
		selectRowMldEn[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		selectRowMldEn[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowMldEn[0].setBackground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_GRAY));
		// Same row logic, acting on the MLDPEM change boxes.
		selectRowMldEn[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						button.setSelection(true);
					}
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else {
					// Clears select-all and every MLDPEM change box in the row.
					selectAllParameters[0].setSelection(false);
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						button.setSelection(false);
					}
				}
			}
		});

		// Per-port MLD enable change boxes, keyed "MLDPEM" + port number.
		for (int i = 0; i < portCount; i++) {
			this.selectRowMldEnElement[i] = new Button(grp, SWT.CHECK);
			this.selectRowMldEnElement[i].setText(al.bundle
					.getString("info.txt1140"));
			this.selectRowMldEnElement[i].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectRowMldEnElement[i].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectRowMldEnElement[i].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectRowMldEnElement[i].setData("FID", "J");
			this.selectRowMldEnElement[i].setData("KID", new String[] { "MLDPEM"
					+ (i + 1) });
			// Keeps the MLD enable row button in step with its boxes, then recomputes select-all.
			this.selectRowMldEnElement[i]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}
								// AND over the MLDPEM row alone.
								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowMldEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// The IGMP rows are scanned after the MLD rows here; the order
								// does not change the AND.
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								// One unchecked box clears both the row button and select-all.
								selectAllParameters[0].setSelection(false);
								selectRowMldEn[0].setSelection(false);
							}
						}
					});
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;

		label[0] = new Label(grp, SWT.NONE);
		// Label of the MLD enable value row.
		label[0].setText("MLD " + al.bundle.getString("info.txt893"));
		label[0].setLayoutData(gd);

		// Per-port MLD enable value boxes, saved as "MLDPEM" + port number only when frame "L"
		// allows it.
		this.btPortMldEn = new Button[portCount];
		for (int i = 0; i < portCount; i++) {
			gd = new GridData();
			gd.horizontalAlignment = GridData.CENTER;
			gd.grabExcessHorizontalSpace = true;
			this.btPortMldEn[i] = new Button(grp, SWT.CHECK);
			this.btPortMldEn[i].setLayoutData(gd);
		}

		// Row button for the MLD static router change row.
		selectRowMldPorts[0] = new Button(grp, SWT.CHECK);
		selectRowMldPorts[0].setText(al.bundle.getString("info.txt1145"));
		selectRowMldPorts[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		selectRowMldPorts[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRowMldPorts[0].setBackground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_GRAY));
		// Same row logic, acting on the MLDSRPM change boxes.
		selectRowMldPorts[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						button.setSelection(true);
					}
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else {
					// Clears select-all and every MLDSRPM change box in the row.
					selectAllParameters[0].setSelection(false);
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						button.setSelection(false);
					}
				}
			}
		});

		// Per-port MLD static router change boxes, keyed "MLDSRPM" + port number.
		for (int i = 0; i < portCount; i++) {
			this.selectRowMldPortElement[i] = new Button(grp, SWT.CHECK);
			this.selectRowMldPortElement[i].setText(al
					.bundle.getString("info.txt1140"));
			this.selectRowMldPortElement[i].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectRowMldPortElement[i].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectRowMldPortElement[i].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectRowMldPortElement[i].setData("FID", "J");
			this.selectRowMldPortElement[i].setData("KID", new String[] { "MLDSRPM"
					+ (i + 1) });
			// Keeps the MLD static router row button in step with its boxes, then recomputes
			// select-all.
			this.selectRowMldPortElement[i]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								// AND over the MLDSRPM row alone.
								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowMldPorts[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								// One unchecked box clears both the row button and select-all.
								selectAllParameters[0].setSelection(false);
								selectRowMldPorts[0].setSelection(false);
							}
						}
					});
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;

		label[0] = new Label(grp, SWT.NONE);
		// Label of the MLD static router value row.
		label[0].setText("MLD " + al.bundle.getString("info.txt901"));
		label[0].setLayoutData(gd);

		// Per-port MLD static router value boxes, saved as "MLDSRPM" + port number.
		this.btPortMldStaticRtP = new Button[portCount];
		for (int i = 0; i < portCount; i++) {
			gd = new GridData();
			gd.horizontalAlignment = GridData.CENTER;
			gd.grabExcessHorizontalSpace = true;
			this.btPortMldStaticRtP[i] = new Button(grp, SWT.CHECK);
			this.btPortMldStaticRtP[i].setLayoutData(gd);
			// As with IGMP, the MLD enable boxes are still unchecked here, so every MLD static
			// router box starts disabled until fillConfigurationData runs.
			if (!this.btPortMldEn[i].getSelection()) {
				this.btPortMldStaticRtP[i].setSelection(false);
				this.btPortMldStaticRtP[i].setEnabled(false);
			}
		}

		// A static router port can only be set on an MLD enabled port
		for (int i = 0; i < portCount; i++) {
			// A final copy of the loop index for the anonymous listener to capture.
			final int j = i;
			// Applies the rule from the comment above on each user toggle of an MLD enable box.
			this.btPortMldEn[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					if (!IgmpSettingsPanel.this.btPortMldEn[j].getSelection()) {
						IgmpSettingsPanel.this.btPortMldStaticRtP[j].setSelection(false);
						IgmpSettingsPanel.this.btPortMldStaticRtP[j].setEnabled(false);
					} else
						IgmpSettingsPanel.this.btPortMldStaticRtP[j].setEnabled(true);
				}
			});
		}

		gd = new GridData();
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		grp = new Group(parentControl, SWT.NONE);
		grp.setLayoutData(gd);
		// The third group holds the five timing values, in two titled sections.
		grp.setText(al.bundle.getString("info.txt902"));

		gl = new GridLayout();
		// Three columns: label, text field, change box.
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 5;
		grp.setLayout(gl);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		// Spanning all three columns centres the section heading over the whole group.
		gd.horizontalSpan = 3;

		label[0] = new Label(grp, SWT.NONE);
		label[0].setText(al.bundle.getString("info.txt903"));
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 3;
		// Horizontal separator across all three columns.
		label[0] = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		label[0] = new Label(grp, SWT.NONE);
		// The bracketed range matches the bounds the apply button enforces for GMI, 200 to 1000
		// inclusive.
		label[0].setText(al.bundle.getString("info.txt904")
				+ " [200 - 1000]");
		label[0].setLayoutData(gd);

		gd = new GridData();
		// A width hint gives the text field a fixed width instead of its content size, which is
		// small while the field is empty.
		gd.widthHint = 70;
		gd.horizontalAlignment = GridData.CENTER;

		// GMI value text.
		this.txtGrpMemInt = new Text(grp, SWT.BORDER);
		this.txtGrpMemInt.setLayoutData(gd);

		// Change checkbox for GMI.
		final Button btChangeGrpMemInt = new Button(grp, SWT.CHECK);
		btChangeGrpMemInt.setText(al.bundle.getString("info.txt1140"));
		btChangeGrpMemInt.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false));
		btChangeGrpMemInt.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeGrpMemInt.setData("FID", "J");
		// The key is "GMI", the same key saveConfiguration writes from txtGrpMemInt.
		btChangeGrpMemInt.setData("KID", new String[] { "GMI" });
		// Same select-all computation over all change checkboxes.
		btChangeGrpMemInt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		label[0] = new Label(grp, SWT.NONE);
		// Displayed range for MRT; the apply button rejects values below 1 or above 25.
		label[0].setText(al.bundle.getString("info.txt905")
				+ " [1 - 25]");
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 70;
		gd.horizontalAlignment = GridData.CENTER;

		// MRT value text.
		this.txtMaxResTim = new Text(grp, SWT.BORDER);
		this.txtMaxResTim.setLayoutData(gd);

		// Change checkbox for MRT.
		final Button btChangeMaxResTim = new Button(grp, SWT.CHECK);
		btChangeMaxResTim.setText(al.bundle.getString("info.txt1140"));
		btChangeMaxResTim.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false));
		btChangeMaxResTim.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMaxResTim.setData("FID", "J");
		btChangeMaxResTim.setData("KID", new String[] { "MRT" });
		// Same select-all computation over all change checkboxes.
		btChangeMaxResTim.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		label[0] = new Label(grp, SWT.NONE);
		// Displayed range for LMQT; the apply button rejects values below 1 or above 175.
		label[0].setText(al.bundle.getString("info.txt906")
				+ " [1 - 175]");
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 70;
		gd.horizontalAlignment = GridData.CENTER;

		// LMQT value text.
		this.txtLastMemQuer = new Text(grp, SWT.BORDER);
		this.txtLastMemQuer.setLayoutData(gd);

		// Change checkbox for LMQT.
		final Button btChangeLastMemQuer = new Button(grp, SWT.CHECK);
		btChangeLastMemQuer.setText(al.bundle.getString("info.txt1140"));
		btChangeLastMemQuer.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false));
		btChangeLastMemQuer.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeLastMemQuer.setData("FID", "J");
		btChangeLastMemQuer.setData("KID", new String[] { "LMQT" });
		// Same select-all computation over all change checkboxes.
		btChangeLastMemQuer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		gd.horizontalSpan = 3;
		label[0] = new Label(grp, SWT.NONE);
		// Heading of the second timing section, again spanning all three columns.
		label[0].setText(al.bundle.getString("info.txt907"));
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 3;
		label[0] = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		label[0] = new Label(grp, SWT.NONE);
		// Displayed range for NDI; the apply button rejects values below 12 or above 554.
		label[0].setText(al.bundle.getString("info.txt908")
				+ " [12 - 554]");
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 70;
		gd.horizontalAlignment = GridData.CENTER;

		// NDI value text.
		this.txtNeighDeadInt = new Text(grp, SWT.BORDER);
		this.txtNeighDeadInt.setLayoutData(gd);

		// Change checkbox for NDI.
		final Button btChangeNeighDeadInt = new Button(grp, SWT.CHECK);
		btChangeNeighDeadInt.setText(al.bundle.getString("info.txt1140"));
		btChangeNeighDeadInt.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false));
		btChangeNeighDeadInt.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeNeighDeadInt.setData("FID", "J");
		btChangeNeighDeadInt.setData("KID", new String[] { "NDI" });
		// Same select-all computation over all change checkboxes.
		btChangeNeighDeadInt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		label[0] = new Label(grp, SWT.NONE);
		// Displayed range for RATBQ; the apply button rejects values below 200 or above 1000.
		label[0].setText(al.bundle.getString("info.txt909")
				+ " [200 - 1000]");
		label[0].setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 70;
		gd.horizontalAlignment = GridData.CENTER;

		// RATBQ value text.
		this.txtByQueryAgTim = new Text(grp, SWT.BORDER);
		this.txtByQueryAgTim.setLayoutData(gd);

		// Change checkbox for RATBQ.
		final Button btChangeByQueryAgTim = new Button(grp, SWT.CHECK);
		btChangeByQueryAgTim.setText(al.bundle.getString("info.txt1140"));
		btChangeByQueryAgTim.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false));
		btChangeByQueryAgTim.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeByQueryAgTim.setData("FID", "J");
		btChangeByQueryAgTim.setData("KID", new String[] { "RATBQ" });
		// Same select-all computation over all change checkboxes.
		btChangeByQueryAgTim.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// IGMP Querier
		int numOfQueriers = 0;
		// NOUQ sets the number of querier rows. A missing or non-numeric value gives 0 rows,
		// leaves btQuerierEn disabled and makes all six querier change arrays empty, so the panel
		// still works without querier support.
		try {
			numOfQueriers = Integer.parseInt(this.masterDevice.getUdpData("J",
					"NOUQ"));
		} catch (final Exception e) {
			numOfQueriers = 0;
		}
		gd = new GridData();
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		// Group
		grp = new Group(parentControl, SWT.NONE);
		grp.setLayoutData(gd);
		// The querier group and its first label use fixed English text rather than bundle strings.
		grp.setText("IGMP Querier");

		// Layout of grp
		gl = new GridLayout();
		// Thirteen columns: the row number plus six value/change pairs, 1 + 6 × 2 = 13.
		gl.numColumns = 13;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 5;
		grp.setLayout(gl);

		label[0] = new Label(grp, SWT.NONE);
		label[0].setText("IGMP Querier");
		label[0].setLayoutData(new GridData());

		// Querier enable checkbox for GF5; it spans five columns.
		this.btQuerierEn = new Button(grp, SWT.CHECK);
		this.btQuerierEn.setText(al.bundle.getString("global.enable"));
		this.btQuerierEn.setLayoutData(new GridData(GridData.END, GridData.CENTER,
				false, false, 5, 1));
		// Disabled when the device reports no querier rows, which also prevents editing GF5.
		this.btQuerierEn.setEnabled(numOfQueriers > 0);

		// Change checkbox for GF5, spanning five columns.
		final Button btChangeQuerierEn = new Button(grp, SWT.CHECK);
		btChangeQuerierEn.setText(al.bundle.getString("info.txt1140"));
		btChangeQuerierEn.setLayoutData(new GridData(SWT.BEGINNING,
				GridData.CENTER, false, false, 5, 1));
		btChangeQuerierEn.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeQuerierEn.setData("FID", "J");
		// The key is "GF5", the same key saveConfiguration writes from btQuerierEn when there are
		// querier rows.
		btChangeQuerierEn.setData("KID", new String[] { "GF5" });
		// Same select-all computation over all change checkboxes.
		btChangeQuerierEn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
						selection &= button.getSelection();
					}
					// Query
					for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
						selection &= button.getSelection();
					}
					for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
						selection &= button.getSelection();
					}
					// Query End
					selectAllParameters[0].setSelection(selection);
				} else
					selectAllParameters[0].setSelection(false);
			}
		});

		// Horizontal Line
		label[0] = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator spans all 13 columns.
		label[0]
				.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,
						13, 1));

		// Thirteen headings, one per column, so the array fills exactly one grid row; the blank
		// entries sit over the change-box columns.
		final String[] labels = { "No.", al.bundle.getString("info.txt103"),
				"", "Robustness", "", "VID", "", "Interval", "", "Response",
				"", "Query IPv4", "" };
		// A second row of 13 hint cells giving the accepted range under each value column; for
		// example, the response column is in tenths of a second, 0 to 255.
		final String[] info = { "", "", "", "", "", "(1...4095)", "",
				"(sec, 1...65535)", "", "(sec / 10, 0...255)", "", "", "" };

		// Lables
		for (int i = 0; i < labels.length; i++) {
			label[0] = new Label(grp, SWT.NONE);
			label[0].setText(labels[i]);
			label[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
					false));
		}
		// Info
		for (int i = 0; i < info.length; i++) {
			label[0] = new Label(grp, SWT.NONE);
			label[0].setText(info[i]);
			label[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
					false));
		}

		// Array Intialisation
		this.selectQuerierModeElement = new Button[numOfQueriers];
		this.selectQuerierRobustElement = new Button[numOfQueriers];
		this.selectQuerierVIDElement = new Button[numOfQueriers];
		this.selectQuerierIntElement = new Button[numOfQueriers];
		this.selectQuerierResElement = new Button[numOfQueriers];
		this.selectQuerierIPv4Element = new Button[numOfQueriers];

		this.querierMode = new Combo[numOfQueriers];
		this.querierRobust = new Combo[numOfQueriers];
		this.querierVid = new Text[numOfQueriers];
		this.querierInterval = new Text[numOfQueriers];
		this.querierResponse = new Text[numOfQueriers];
		this.querierIpv4 = new Text[numOfQueriers];

		// Rows
		for (int j = 0; j < numOfQueriers; j++) {

			// The row number is 1-based, the same number used as the key suffix for this row.
			label[0] = new Label(grp, SWT.NONE);
			label[0].setText(j + 1 + "");
			label[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
					false));

			// Querier Mode
			this.querierMode[j] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			// Item indices are what gets stored under QM: index 0 is the bundle text and 1 to 3
			// are "v1" to "v3", so a stored "2" selects "v2".
			this.querierMode[j].add(al.bundle.getString("info.txt230"));
			this.querierMode[j].add("v1");
			this.querierMode[j].add("v2");
			this.querierMode[j].add("v3");
			this.querierMode[j].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
					false, false));
			this.querierMode[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's mode.
			this.selectQuerierModeElement[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierModeElement[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierModeElement[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierModeElement[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierModeElement[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierModeElement[j].setData("FID", "J");
			// KID "QM" + row number, the same key that saveConfiguration writes from this row's
			// mode combo.
			this.selectQuerierModeElement[j].setData("KID", new String[] { "QM"
					+ (j + 1) });
			// Recomputes select-all as the AND of every change checkbox on the panel, with the
			// querier columns included.
			this.selectQuerierModeElement[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});

			// QuerierRobust
			this.querierRobust[j] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			// Items "1" to "7" sit at indices 0 to 6. fillConfigurationData selects by the stored
			// number and saveConfiguration stores the index, so a stored "2" shows "3" and is
			// written back as "2".
			this.querierRobust[j].add("1");
			this.querierRobust[j].add("2");
			this.querierRobust[j].add("3");
			this.querierRobust[j].add("4");
			this.querierRobust[j].add("5");
			this.querierRobust[j].add("6");
			this.querierRobust[j].add("7");
			this.querierRobust[j].setLayoutData(new GridData(GridData.CENTER,
					GridData.CENTER, false, false));
			this.querierRobust[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's robustness value.
			this.selectQuerierRobustElement[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierRobustElement[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierRobustElement[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierRobustElement[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierRobustElement[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierRobustElement[j].setData("FID", "J");
			// KID "QROBUST" + row number.
			this.selectQuerierRobustElement[j].setData("KID", new String[] { "QROBUST"
					+ (j + 1) });
			// Recomputes select-all in the same way as the mode change box.
			this.selectQuerierRobustElement[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});

			// VID
			gd = new GridData(GridData.CENTER, GridData.CENTER, false, false);
			// Fixed width for the VID text; the hint row shows 1...4095.
			gd.widthHint = 50;
			// VID text, stored verbatim under "QVID" + row number.
			this.querierVid[j] = new Text(grp, SWT.BORDER);
			this.querierVid[j].setLayoutData(gd);
			this.querierVid[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's VID.
			this.selectQuerierVIDElement[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierVIDElement[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierVIDElement[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierVIDElement[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierVIDElement[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierVIDElement[j].setData("FID", "J");
			this.selectQuerierVIDElement[j].setData("KID", new String[] { "QVID"
					+ (j + 1) });
			// Recomputes select-all in the same way as the mode change box.
			this.selectQuerierVIDElement[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});

			// Interval
			gd = new GridData(GridData.CENTER, GridData.CENTER, false, false);
			// Fixed width for the interval text; the hint row shows seconds, 1...65535.
			gd.widthHint = 50;
			// Interval text, stored verbatim under "QINT" + row number.
			this.querierInterval[j] = new Text(grp, SWT.BORDER);
			this.querierInterval[j].setLayoutData(gd);
			this.querierInterval[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's interval.
			this.selectQuerierIntElement[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierIntElement[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierIntElement[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierIntElement[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierIntElement[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierIntElement[j].setData("FID", "J");
			this.selectQuerierIntElement[j].setData("KID", new String[] { "QINT"
					+ (j + 1) });
			// Recomputes select-all in the same way as the mode change box.
			this.selectQuerierIntElement[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});

			// Response
			gd = new GridData(GridData.CENTER, GridData.CENTER, false, false);
			// Fixed width for the response text.
			gd.widthHint = 50;
			// Response text, stored verbatim under "QRT" + row number.
			this.querierResponse[j] = new Text(grp, SWT.BORDER);
			this.querierResponse[j].setLayoutData(gd);
			this.querierResponse[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's response value.
			this.selectQuerierResElement[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierResElement[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierResElement[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierResElement[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierResElement[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierResElement[j].setData("FID", "J");
			this.selectQuerierResElement[j].setData("KID", new String[] { "QRT"
					+ (j + 1) });
			// Recomputes select-all in the same way as the mode change box.
			this.selectQuerierResElement[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});

			// Query IPv4
			gd = new GridData(GridData.CENTER, GridData.CENTER, false, false);
			// Twice the width of the other querier texts, to fit a dotted IPv4 address.
			gd.widthHint = 100;
			// Querier IPv4 text, stored verbatim under "QIPV4" + row number.
			this.querierIpv4[j] = new Text(grp, SWT.BORDER);
			this.querierIpv4[j].setLayoutData(gd);
			this.querierIpv4[j].setEnabled(numOfQueriers > 0);
			// Change checkbox for this row's IPv4 address, in the 13th column.
			this.selectQuerierIPv4Element[j] = new Button(grp, SWT.CHECK);
			this.selectQuerierIPv4Element[j].setText(al
					.bundle.getString("info.txt1140"));
			this.selectQuerierIPv4Element[j].setLayoutData(new GridData(
					GridData.CENTER, GridData.CENTER, true, false));
			this.selectQuerierIPv4Element[j].setForeground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			this.selectQuerierIPv4Element[j].setBackground(parentControl
					.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			this.selectQuerierIPv4Element[j].setData("FID", "J");
			this.selectQuerierIPv4Element[j].setData("KID", new String[] { "QIPV4"
					+ (j + 1) });
			// Recomputes select-all in the same way as the mode change box.
			this.selectQuerierIPv4Element[j]
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (final Button bt : IgmpSettingsPanel.this.btChangeAdditional) {
									selection &= bt.getSelection();
								}

								boolean rowSelection = true;
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								selectRowIgmpEn[0].setSelection(rowSelection);
								for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
									selection &= button.getSelection();
								}
								// Query
								for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
									selection &= button.getSelection();
								}
								for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
									selection &= button.getSelection();
								}
								// Query End
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowIgmpEn[0].setSelection(false);
							}
						}
					});
		}
		// All change buttons of the single values
		this.btChangeAdditional = new Button[] { btChangeIgmpEn,
				btChangeMldEn, btChangeIgmpFle, btChangeMldFle,
				btChangeIgmpRepAgr, btChangeMldRepAgr, btChangeIgmpFlooding,
				btChangeMldFlooding, btChangeGroupLimit,
				btChangeIgmpGroupMRD, btChangeMldGroupMRD, btChangeGrpMemInt,
				btChangeMaxResTim, btChangeLastMemQuer, btChangeNeighDeadInt,
				btChangeByQueryAgTim, btChangeQuerierEn };

		/*******************************************************************************************************************/
		/******************* End Layout of parent **************************************************************************/
		/*******************************************************************************************************************/
		// Set layout and dimensions for the parentControl canvas
		parentControl.pack();

		/*******************************************************************************************************************/
		/******************* SCrolledComposite *****************************************************************************/
		/*******************************************************************************************************************/
		// Put the content into the scrolledComposite
		scrolledComposite.setContent(parentControl);
		// Set the scolling speed
		scrolledComposite.getVerticalBar().setIncrement(
				scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Take the focus when activated
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			// On SWT.Activate the scrolled composite gives focus to itself.
			@Override
			public void handleEvent(final Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		/*******************************************************************************************************************/
		/******************* Action buttons ********************************************************************************/
		/*******************************************************************************************************************/
		// Panel Composite for Select All and Action Buttons
		final Composite panelAction = new Composite(mainControl, SWT.NONE);
		// panelAction is the second child of mainControl's one-column grid and does not grab
		// vertical space, so the select-all box and the action buttons stay below the scrolled
		// groups.
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		// Select all Button
		// Horizontal Line
		label[0] = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Separator above the select-all checkbox.
		label[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Button
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false));
		// Copies its own state to every change checkbox and to the four row buttons. Because
		// setSelection fires no Selection event, the per-box listeners do not run, and nothing
		// recomputes select-all part way through.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				for (final Button button : IgmpSettingsPanel.this.btChangeAdditional) {
					button.setSelection(((Button) e.widget).getSelection());
				}

				for (final Button button : IgmpSettingsPanel.this.selectRowIgmpEnElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				// The row buttons are set as well, so that they agree with the boxes of their
				// rows.
				selectRowIgmpEn[0].setSelection(((Button) e.widget).getSelection());
				for (final Button button : IgmpSettingsPanel.this.selectRowIgmpPortElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				selectRowIgmpPorts[0].setSelection(((Button) e.widget).getSelection());
				for (final Button button : IgmpSettingsPanel.this.selectRowMldEnElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				selectRowMldEn[0].setSelection(((Button) e.widget).getSelection());
				for (final Button button : IgmpSettingsPanel.this.selectRowMldPortElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				selectRowMldPorts[0].setSelection(((Button) e.widget).getSelection());
				// Query
				for (final Button button : IgmpSettingsPanel.this.selectQuerierModeElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (final Button button : IgmpSettingsPanel.this.selectQuerierRobustElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (final Button button : IgmpSettingsPanel.this.selectQuerierVIDElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (final Button button : IgmpSettingsPanel.this.selectQuerierIntElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (final Button button : IgmpSettingsPanel.this.selectQuerierResElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (final Button button : IgmpSettingsPanel.this.selectQuerierIPv4Element) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				// Query End
			}
		});

		// Horizontal Line
		label[0] = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Separator between the select-all checkbox and the action buttons.
		label[0].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Composite for Buttons
		final Composite buttonRow = new Composite(panelAction, SWT.NONE);
		buttonRow.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false,
				false));
		// Two columns when the apply button is left out and three otherwise, so the equal-width
		// cells leave no empty slot.
		buttonRow.setLayout(new GridLayout((disablePanelActions) ? 2 : 3, true));

		// Clear all configuration Button
		final Button clearConfigurationButton = new Button(buttonRow,
				SWT.PUSH);
		// Clears the panel to default values.
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false));
		clearConfigurationButton
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Resets the widgets to fixed defaults, then unchecks select-all and fires
						// its listener, which unchecks every change checkbox; notifyListeners is
						// needed because setSelection alone would not run that listener.
						clearConfigurationData(masterDevice, portCount);
						selectAllParameters[0].setSelection(false);
						selectAllParameters[0].notifyListeners(SWT.Selection, null);
					}
				});
		// original configuration Button
		final Button orginalConfigurationButton = new Button(buttonRow, SWT.PUSH);
		// Reloads the values of the device passed in as orginalDevice.
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false));
		orginalConfigurationButton
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Only values are reloaded; the change checkboxes keep their current
						// state.
						fillConfigurationData(orginalDevice, portCount);
					}
				});

		// apply all changes Button
		if (!disablePanelActions) {
			// The apply button exists only when disablePanelActions is false.
			final Button applyChangesButton = new Button(buttonRow,
					SWT.PUSH);
			applyChangesButton.setText(al.bundle
					.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL,
					GridData.CENTER, true, false));
			applyChangesButton
					.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(final SelectionEvent e) {
							// test stays true only if all six range checks below pass.
							boolean test = true;
							try {
								// An empty or non-numeric field throws NumberFormatException,
								// which the catch below turns into test = false; a blank GMI
								// field, for example, fails even when every other value is in
								// range.
								int value = Integer.parseInt(txtGroupLimit
										.getText());
								// The group limit bounds come from the device's AMINFIGL and
								// AMAXFIGL; if either of them is not numeric, the parse throws and
								// the whole check fails.
								if ((value < Integer
										.parseInt(masterDevice.getUdpData("J",
												"AMINFIGL")))
										|| (value > Integer
												.parseInt(masterDevice.getUdpData(
														"J", "AMAXFIGL"))))
									test = false;
								// GMI must be 200 to 1000 inclusive: 150 or 1001 fail, while 200
								// and 1000 pass.
								value = Integer.parseInt(txtGrpMemInt
										.getText());
								if ((value < 200) || (value > 1000))
									test = false;
								// MRT must be 1 to 25.
								value = Integer.parseInt(txtMaxResTim
										.getText());
								if ((value < 1) || (value > 25))
									test = false;
								// LMQT must be 1 to 175.
								value = Integer.parseInt(txtLastMemQuer
										.getText());
								if ((value < 1) || (value > 175))
									test = false;
								// NDI must be 12 to 554.
								value = Integer.parseInt(txtNeighDeadInt
										.getText());
								if ((value < 12) || (value > 554))
									test = false;
								// RATBQ must be 200 to 1000.
								value = Integer.parseInt(txtByQueryAgTim
										.getText());
								if ((value < 200) || (value > 1000))
									test = false;
							} catch (final Exception ex) {
								// Any parse failure counts as invalid input.
								test = false;
							}
							// Invalid input only shows an error box; neither the map nor the
							// device is touched.
							if (!test) {
								final MessageBox mb = new MessageBox(
										parentControl.getShell(),
										SWT.ICON_ERROR);
								mb.setText(al.bundle
										.getString("global.error"));
								mb.setMessage(al.bundle
										.getString("info.txt624"));
								mb.open();
							} else {
								// Valid values are sent only when at least one change checkbox is
								// on.
								if (anyChangesSelected(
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
										selectQuerierIPv4Element)) {
									// Order: first record the checkbox state in the map, then
									// write the widget values into the device, then pass both to
									// the sender.
									saveChangesMap(panelName, btChangeAdditional,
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
											masterConfigurationChanges);
									// Copies every widget value into the device, whether or not
									// its change box is checked.
									saveConfiguration(masterDevice);
									// Constructed with the shell, panel name, device and change
									// map; the instance is not kept.
									new SwitchMasterConfigurationSender(
											parentControl.getShell(), panelName,
											masterDevice, masterConfigurationChanges);
								} else {
									// With no change checkbox on, only a warning appears and
									// nothing is saved.
									final MessageBox mb = new MessageBox(
											parentControl.getShell(),
											SWT.ICON_WARNING);
									mb.setText(al.bundle
											.getString("info.txt1061"));
									mb.setMessage(al.bundle
											.getString("info.txt1129"));
									mb.open();
								}
							}
						}
					});
		}

		/*******************************************************************************************************************/
		/******************* Fill the configuration data into the panel ****************************************************/
		/*******************************************************************************************************************/
		fillConfigurationData(masterDevice, portCount);
		// Runs after fillConfigurationData and after every change array and selectAllParameters[0]
		// exist, because it fires the listeners of the restored boxes, and those listeners read
		// all of them.
		fillChangesMap(panelName, btChangeAdditional, selectRowIgmpEnElement,
				selectRowIgmpPortElement, selectRowMldEnElement,
				selectRowMldPortElement, selectQuerierModeElement,
				selectQuerierRobustElement, selectQuerierVIDElement,
				selectQuerierIntElement, selectQuerierResElement,
				selectQuerierIPv4Element, masterConfigurationChanges);
		/*
		 * Update the tab indicator and save the selected changes when the panel is disposed
		 */
		parentControl.addDisposeListener(new DisposeListener() {
			// When the panel closes, the tab icon shows whether any change box was on, and the
			// change map and the device receive the panel's final state.
			public void widgetDisposed(final DisposeEvent e) {
				// The TabItem is looked up on mainControl under the key "TabItem"; when it is
				// missing or already disposed, only the icon update is skipped.
				final TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if ((tabItem != null) && !tabItem.isDisposed()) {
					if (anyChangesSelected(btChangeAdditional,
							selectRowIgmpEnElement,
							selectRowIgmpPortElement, selectRowMldEnElement,
							selectRowMldPortElement,
							selectQuerierModeElement,
							selectQuerierRobustElement,
							selectQuerierVIDElement, selectQuerierIntElement,
							selectQuerierResElement,
							selectQuerierIPv4Element)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
				}
				// Saving here keeps the user's edits in the shared map and in the device after the
				// widgets are gone.
				saveChangesMap(panelName, btChangeAdditional, selectRowIgmpEnElement,
						selectRowIgmpPortElement, selectRowMldEnElement,
						selectRowMldPortElement, selectQuerierModeElement,
						selectQuerierRobustElement, selectQuerierVIDElement,
						selectQuerierIntElement, selectQuerierResElement,
						selectQuerierIPv4Element, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});
	}
	
	/**
	 * Returns true as soon as any checkbox in any of the eleven arrays is checked; each later
	 * array is scanned only while nothing has been found. Empty arrays, such as the querier arrays
	 * when NOUQ is 0, add nothing, and all-empty input returns false.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd, Button[] selectRowIgmpEnElement, 
			Button[] selectRowIgmpPortElement, Button[] selectRowMldEnElement, 
			Button[] selectRowMldPortElement, Button[] selectQuerierModeElement, Button[] selectQuerierRobustElement, 
			Button[] selectQuerierVIDElement, Button[] selectQuerierIntElement, Button[] selectQuerierResElement, Button[] selectQuerierIPv4Element) {
		// change stays false until a checked box is found; each block below runs only while it is
		// still false.
		boolean change=false;
		for(Button button:selectRowIgmpEnElement) {
			if(button.getSelection()) {
				change=true;
				break;
			}
		}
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
		// The global change boxes are checked last; the order changes only how much is scanned,
		// not the result.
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
	 * Re-checks change boxes from the stored map: a box is checked when any of its KID keys maps
	 * to true under its FID. Nothing is ever unchecked, and the method does nothing when the map
	 * has no entry for the panel name.
	 */
	private void fillChangesMap(String panelName, Button[] btChangeAdd, Button[] selectRowIgmpEnElement, 
			Button[] selectRowIgmpPortElement, Button[] selectRowMldEnElement, 
			Button[] selectRowMldPortElement, Button[] selectQuerierModeElement, 
			Button[] selectQuerierRobustElement, Button[] selectQuerierVIDElement, 
			Button[] selectQuerierIntElement, Button[] selectQuerierResElement, Button[] selectQuerierIPv4Element, 
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges=null;
		// A panel without a stored entry keeps all its boxes as they are.
		if(masterConfigurationChanges.containsKey(panelName))
			panelChanges= masterConfigurationChanges.get(panelName);
		if (panelChanges != null) {
			for(Button button:selectRowIgmpEnElement) {
				String fid=(String) button.getData("FID");
				String[] kid=(String[]) button.getData("KID");
				// Boxes without FID or KID data are skipped; every change box built by the
				// constructor has both.
				if(fid!=null&&kid!=null&&kid.length>0) {
					// A missing frame map for the box's FID means nothing was stored for it.
					if(panelChanges.containsKey(fid)) {
						HashMap<String,Boolean> frameChanges=panelChanges.get(fid);
						for(String key:kid) {
							if(frameChanges.containsKey(key)) {
								// Only a key stored as true re-checks the box; saveChangesMap
								// stores true only for checked boxes.
								if(frameChanges.get(key)) {
									button.setSelection(true);
									// notifyListeners runs the box's own listener as a click
									// would, so row buttons and select-all are recomputed; a plain
									// setSelection would not run it.
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			// Restores the SRPM change boxes in the same way.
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
			// Restores the MLDPEM change boxes in the same way.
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
			// Restores the MLDSRPM change boxes in the same way.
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
			// Restores the querier mode change boxes; the loop does nothing when there are no
			// querier rows.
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
			// Restores the querier robustness change boxes.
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
			// Restores the querier VID change boxes.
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
			// Restores the querier interval change boxes.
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
			// Restores the querier response change boxes.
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
			// Restores the querier IPv4 change boxes.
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
			// Global change boxes are restored last. Each fired listener computes the AND over all
			// boxes at that moment, so the last one fired sees the finished state and leaves
			// select-all correct.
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
	 * Copies device values into the widgets. Flags count as set only when the value is exactly
	 * "1". Checkboxes are set on or off to match the device values.
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		// A flag counts as set only for the exact string "1".
		btIgmpEn.setSelection(device.getUdpData("J", "GF0").equals("1"));
		btIgmpFle.setSelection(device.getUdpData("J", "GF1").equals("1"));
		btIgmpRepAgr.setSelection(device.getUdpData("J", "GF3").equals("1"));
		btIgmpFlooding.setSelection(device.getUdpData("J", "GF2").equals("1"));
		// GF4 drives the radio pair: "0" selects the multicast router radio and "1" the query
		// radio. Both are set explicitly, because a programmatic setSelection on one radio does
		// not clear its partner; any other value leaves both unchecked.
		btIgmpMultiCastRouter.setSelection(device.getUdpData("J", "GF4").equals("0"));
		btIgmpByQuery.setSelection(device.getUdpData("J", "GF4").equals("1"));
		// MLD values are read only when frame "L" exists and its SF2_17 is "1"; otherwise the MLD
		// widgets keep their current state rather than being cleared.
		if(device.checkDeviceUdpDataFrame("L")) {
			if(device.getUdpData("L", "SF2_17").equals("1")) {
				btMldEn.setSelection(device.getUdpData("J", "MLDGF0").equals("1"));
				btMldFle.setSelection(device.getUdpData("J", "MLDGF1").equals("1"));
				btMldRepAgr.setSelection(device.getUdpData("J", "MLDGF3").equals("1"));
				btMldFlooding.setSelection(device.getUdpData("J", "MLDGF2").equals("1"));
				btMldMultiCastRouter.setSelection(device.getUdpData("J", "MLDGF4").equals("0"));
				btMldByQuery.setSelection(device.getUdpData("J", "MLDGF4").equals("1"));
			}
		}
		// The text is copied as it is; range checks happen only when the apply button is pressed.
		txtGroupLimit.setText(device.getUdpData("J", "IGL"));
		// The per-port enable flags are loaded before the static router flags, so the enable test
		// below sees the new values.
		for(int i=0; i<portCount; i++) {
			btPortIgmpEn[i].setSelection(device.getUdpData("J", "PEM"+(i+1)).equals("1"));
		}
		if(device.checkDeviceUdpDataFrame("L")) {
			if(device.getUdpData("L", "SF2_17").equals("1")) {
				for(int i=0; i<portCount; i++) {
					btPortMldEn[i].setSelection(device.getUdpData("J", "MLDPEM"+(i+1)).equals("1"));
				}
			}
		}
		// A port with SRPM "1" but PEM not "1" ends up unchecked and disabled; a port whose PEM is
		// "1" is enabled again even when an earlier fill had disabled it.
		for(int i=0; i<portCount; i++) {
			btPortIgmpStaticRtP[i].setSelection(device.getUdpData("J", "SRPM"+(i+1)).equals("1"));
			if(!btPortIgmpEn[i].getSelection()) {
				btPortIgmpStaticRtP[i].setSelection(false);
				btPortIgmpStaticRtP[i].setEnabled(false);
			}
			else {
				btPortIgmpStaticRtP[i].setEnabled(true);
			}
			// The MLD static router boxes follow the same rule, behind the same frame "L" guard as
			// the MLD enable flags.
			if(device.checkDeviceUdpDataFrame("L")) {
				if(device.getUdpData("L", "SF2_17").equals("1")) {
					btPortMldStaticRtP[i].setSelection(device.getUdpData("J", "MLDSRPM"+(i+1)).equals("1"));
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
		// The timing texts are copied verbatim.
		txtGrpMemInt.setText(device.getUdpData("J", "GMI"));
		txtMaxResTim.setText(device.getUdpData("J", "MRT"));
		txtLastMemQuer.setText(device.getUdpData("J", "LMQT"));
		txtNeighDeadInt.setText(device.getUdpData("J", "NDI"));
		txtByQueryAgTim.setText(device.getUdpData("J", "RATBQ"));
		// The querier count is taken from this.masterDevice, not from device, because the querier
		// widget arrays were sized from the master device's NOUQ; this keeps the loop within those
		// arrays.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(this.masterDevice.getUdpData("J","NOUQ" ));
		} catch (Exception e) {
		}
		// With no querier rows there is nothing to fill, and btQuerierEn keeps its state.
		if(numOfQueriers>0) {
			btQuerierEn.setSelection(device.getUdpData("J", "GF5").equals("1"));
			for(int j=0; j<numOfQueriers;j++) {
				int select=0;
				try {
					// The stored number is used directly as an item index; SWT's Combo.select
					// ignores an out-of-range index, while a non-numeric value falls to the catch
					// and selects item 0.
					select = Integer.parseInt(device.getUdpData("J","QM"+(j + 1))); 
					querierMode[j].select(select);
				} catch (Exception e) {
					querierMode[j].select(0);
				}
				try {
					// The same index rule applies to robustness, so a stored "0" selects the item
					// "1".
					select = Integer.parseInt(device.getUdpData("J","QROBUST"+(j + 1))); 
					querierRobust[j].select(select);
				} catch (Exception e) {
					querierRobust[j].select(0);
				}
				// The four querier texts are copied verbatim under their row-numbered keys.
				querierVid[j].setText(device.getUdpData("J","QVID"+(j + 1)));
				querierInterval[j].setText(device.getUdpData("J","QINT"+(j + 1)));
				querierResponse[j].setText(device.getUdpData("J","QRT"+(j + 1)));
				querierIpv4[j].setText(device.getUdpData("J","QIPV4"+(j + 1)));	
			}
		}
	}

	
	
	
	private void clearConfigurationData(DeviceObject theCurrentDevice, int portCount){
		
		btIgmpEn.setSelection(false);
		btIgmpFle.setSelection(false);
		btIgmpRepAgr.setSelection(false);
		btIgmpFlooding.setSelection(false);
		// Both radios end up unchecked, and saveConfiguration then writes GF4 as "1", because it
		// only tests the router radio.
		btIgmpMultiCastRouter.setSelection(false);
		btIgmpByQuery.setSelection(false);
		// MLD widgets are cleared whether or not frame "L" allows MLD, unlike in
		// fillConfigurationData.
		btMldEn.setSelection(false);
		btMldFle.setSelection(false);
		btMldRepAgr.setSelection(false);
		btMldFlooding.setSelection(false);
		btMldMultiCastRouter.setSelection(false);
		btMldByQuery.setSelection(false);
		// Group limit default; it is still checked against the device's AMINFIGL..AMAXFIGL range
		// when the apply button is pressed.
		txtGroupLimit.setText("10");
		for (int i = 0; i < portCount; i++){
			btPortIgmpEn[i].setSelection(false);
		}
		// With every enable box just cleared, every static router box becomes unchecked and
		// disabled.
		for (int i = 0; i < portCount; i++){
			btPortIgmpStaticRtP[i].setSelection(false);
			if (btPortIgmpEn[i].getSelection() == false){
				btPortIgmpStaticRtP[i].setSelection(false);
				btPortIgmpStaticRtP[i].setEnabled(false);
			}
		}
		for (int i = 0; i < portCount; i++){
			btPortMldEn[i].setSelection(false);
		}
		// The same reset for the MLD static router boxes.
		for (int i = 0; i < portCount; i++){
			btPortMldStaticRtP[i].setSelection(false);
			if (btPortMldEn[i].getSelection() == false){
				btPortMldStaticRtP[i].setSelection(false);
				btPortMldStaticRtP[i].setEnabled(false);
			}
		}
		
		// Each default equals the lower bound the apply button accepts, so a cleared panel passes
		// validation apart from the group limit.
		txtGrpMemInt.setText("200");
		txtMaxResTim.setText("1");
		txtLastMemQuer.setText("1");
		txtNeighDeadInt.setText("12");
		txtByQueryAgTim.setText("200");
		// The querier count is read from the masterDevice field, which sized the querier arrays
		// unless reloadPanel has replaced it since.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(masterDevice.getUdpData("J", "NOUQ"));
		}catch(Exception e){}
		if (numOfQueriers  > 0){
			btQuerierEn.setSelection(false);
			for (int j = 0; j < numOfQueriers; j ++){
				// Index 0 in both combos: the bundle text for mode and "1" for robustness.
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
	 * Records each change box's state in the map under the panel name: the keys of a checked box
	 * are set to true, and the keys of an unchecked box are removed. Keys that no box on this
	 * panel names are left alone, and a missing panel or frame entry is created on first use. For
	 * example, checking port 3's IGMP enable change box stores "J" / "PEM3" = true; unchecking it
	 * and saving again removes "PEM3".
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
		// The panel's map is reused if present, so entries written by earlier saves are updated in
		// place.
		if (masterConfigurationChanges.containsKey(thePanelName)){
			panelChanges = masterConfigurationChanges.get(thePanelName);
		}else{
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			// A new panel map is put into the shared map at once, so the loops below write into
			// the instance that callers see.
			masterConfigurationChanges.put(thePanelName, panelChanges);
		}
		
		for (Button button : selectRowIgmpEnElement){
			String fid = (String) button.getData("FID");
			String kid[] = (String[]) button.getData("KID");
			// Boxes without FID or non-empty KID are skipped.
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;

				if (panelChanges.containsKey(fid)){
					frameChanges = panelChanges.get(fid);
					// The box's keys are removed first, so an unchecked box leaves no entry at
					// all.
					for (String key : kid)
						frameChanges.remove(key);						
				}else{
					// The first box that uses a given FID creates that frame's map; later boxes
					// with the same FID reuse it.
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
		
		// The same update for the SRPM change boxes.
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

		// The same update for the MLDPEM change boxes.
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

		// The same update for the MLDSRPM change boxes.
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

		// The same update for the querier mode change boxes; the loop does nothing when there are
		// no querier rows.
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
		// The same update for the querier robustness change boxes.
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
		// The same update for the querier VID change boxes.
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
		// The same update for the querier interval change boxes.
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
		// The same update for the querier response change boxes.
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
		// The same update for the querier IPv4 change boxes.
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

		// The same update for the 17 global change boxes.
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
	 * Writes every value widget into frame "J" of theDevice as strings: checkboxes as "1" or "0",
	 * text fields verbatim, and combos as their selection index. No validation is done here; only
	 * the apply button checks ranges before calling this method.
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
		// Stores "0" when the router radio is selected and "1" otherwise, so a state with neither
		// radio selected is saved as "1".
		setData = (btIgmpMultiCastRouter.getSelection())?"0":"1";
		theDevice.setDeviceUdpData("J", "GF4", setData);
		// The same guard as in fillConfigurationData: MLD keys are written only when frame "L"
		// exists and SF2_17 is "1".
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
		// The group limit text is stored as typed.
		theDevice.setDeviceUdpData("J", "IGL", txtGroupLimit.getText());
		// The loop bound is the array length, which equals the port count at construction.
		for (int i = 0; i < btPortIgmpEn.length; i++){
			setData = (btPortIgmpEn[i].getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "PEM" + (i+1), setData);
			// A disabled static router box is always unchecked, so a port without IGMP enabled
			// saves SRPM as "0".
			setData = (btPortIgmpStaticRtP[i].getSelection())?"1":"0";
			theDevice.setDeviceUdpData("J", "SRPM" + (i+1), setData);
		}
		if (	theDevice.checkDeviceUdpDataFrame("L") &&
				theDevice.getUdpData("L", "SF2_17").equals("1")
			){
			// The MLD per-port pair follows the same scheme, behind the frame "L" guard.
			for (int i = 0; i < btPortMldEn.length; i++){
				setData = (btPortMldEn[i].getSelection())?"1":"0";
				theDevice.setDeviceUdpData("J", "MLDPEM" + (i+1), setData);
				setData = (btPortMldStaticRtP[i].getSelection())?"1":"0";
				theDevice.setDeviceUdpData("J", "MLDSRPM" + (i+1), setData);
			}
		}
		// The five timing texts are stored as typed.
		theDevice.setDeviceUdpData("J", "GMI", txtGrpMemInt.getText());
		theDevice.setDeviceUdpData("J", "MRT", txtMaxResTim.getText());
		theDevice.setDeviceUdpData("J", "LMQT", txtLastMemQuer.getText());
		theDevice.setDeviceUdpData("J", "NDI", txtNeighDeadInt.getText());
		theDevice.setDeviceUdpData("J", "RATBQ", txtByQueryAgTim.getText());

		
		// Here the count is read from theDevice itself.
		int numOfQueriers = 0;
		try {
			numOfQueriers = Integer.parseInt(theDevice.getUdpData("J", "NOUQ"));
		}catch(Exception e){}
		if (numOfQueriers  > 0){
			// GF5 is written only when the device has querier rows.
			theDevice.setDeviceUdpData("J", "GF5", (btQuerierEn.getSelection())?"1":"0");
			for (int j = 0; j < numOfQueriers; j ++){
				// The selection index is written, matching how fillConfigurationData selects an
				// item by the stored number.
				theDevice.setDeviceUdpData("J", "QM" + (j+1), Integer.toString(querierMode[j].getSelectionIndex()));
				theDevice.setDeviceUdpData("J", "QROBUST" + (j+1), Integer.toString(querierRobust[j].getSelectionIndex()));
				// The querier texts are stored verbatim under their row-numbered keys.
				theDevice.setDeviceUdpData("J", "QVID" + (j+1), querierVid[j].getText());
				theDevice.setDeviceUdpData("J", "QINT" + (j+1), querierInterval[j].getText());
				theDevice.setDeviceUdpData("J", "QRT" + (j+1), querierResponse[j].getText());
				theDevice.setDeviceUdpData("J", "QIPV4" + (j+1), querierIpv4[j].getText());
			}
		}
	}



	/**
	 * Persists the same two things as the apply button, without validation or sending: first the
	 * change map, then the widget values. Unlike the constructor's listeners, it reads the fields,
	 * so it follows any reloadPanel.
	 */
	@Override
	public void savePanel() {
		// Records the change boxes under the panel name in the current map field.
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
								
		// Writes the widget values into the current masterDevice field.
		saveConfiguration(masterDevice);

	}


	/**
	 * Only swaps the device and change-map references; it neither refills the widgets nor re-reads
	 * the checkbox state. The listeners built in the constructor keep the constructor's own
	 * device, panel name and map, so the new values are used by savePanel and by the querier count
	 * in clearConfigurationData and fillConfigurationData.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		
		// The querier widget arrays keep the size taken from the earlier device's NOUQ.
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
