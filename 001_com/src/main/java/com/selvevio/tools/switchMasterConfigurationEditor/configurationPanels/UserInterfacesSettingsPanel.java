/*
 * Builds an SWT settings panel that shows which user interfaces a device has and which are
 * switched on, together with factory reset, display on logout, DHCP auto-configuration, console
 * prompt and console timeout. Values move from the UDP data frames "G", "L" and "M" of a
 * DeviceObject into the widgets through fillConfigurationData, and back through saveConfiguration.
 * Each setting has a "change" checkbox whose FID/KID data names its frame and keys. fillChangesMap
 * and saveChangesMap copy those checkboxes to and from a shared nested map keyed by panel name,
 * then frame, then key. A select-all checkbox is kept in step with the change boxes. The change
 * map and the device data are both written when the content is disposed, when savePanel runs, or
 * before the apply button hands them to SwitchMasterConfigurationSender.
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
 * Implementierung des Panels fuer die User-Interfaces in der Schnittstellen-Sektion
 *
 */
public class UserInterfacesSettingsPanel implements SettingsPanel
  {
  /**
   * Device whose data fills the widgets at construction and receives saveConfiguration output from
   * savePanel; reloadPanel can replace it.
   */
  private DeviceObject masterDevice = null;
  /**
   * Shape is panel name -> frame id -> key -> Boolean; saveChangesMap stores only true values, and
   * removes keys whose change box is unchecked.
   */
  private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
  private String panelName = null;
  /**
   * The five change checkboxes below the interface table (factory reset, display on logout, DHCP,
   * prompt, timeout), assigned near the end of the constructor once all five exist.
   */
  private Button[] btChangeAdditional = null;
  /**
   * One change checkbox per interface row, indexed like the types array in the constructor.
   */
  private Button[] btChangeInterfaces = null;
  
  private ApplicationLogic al = null;
  /**
   * btSupp boxes are display-only and mirror the UISM bit of each row; btEnable boxes are the
   * editable UIEM values, with the same row indexing.
   */
  private Button[] btSupp = null, btEnable = null;
  private Button btFactory = null;
  /**
   * Read-only combo whose index 0, 1 or 2 maps to a pair of UIEM12/UIEM13 values in
   * fillConfigurationData and saveConfiguration.
   */
  private Combo cbDisplayOnLogout = null;
  private Button btDhcpAutoConfig = null;
  /**
   * Console prompt and timeout text, copied unchanged to and from keys CONSP and CONST of frame
   * "M".
   */
  private Text txtPrompt = null, txtConsoleTim = null;
  
  /**
   * Konstruktor
   * @param panelName - Name des Panels
   * @param mainControl - Hauptelement des Dialogs
   * @param orginalDevice - DeviceObject mit dem Urzustand des Geraetes
   * @param masterDevice - DeviceObject mit dem veraenderten Zustand des Geraetes
   * @param masterConfigurationChanges - Uebersichts-HashMap der Veraenderungen des Master-Editors
   * @param disablePanelActions - Flag welches steuert ob das Panel nur zum anzeigen oder auch zum veraendern verwendet werden kann
   */
  public UserInterfacesSettingsPanel(final String panelName, Composite mainControl, final DeviceObject orginalDevice,
                                     DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, final boolean disablePanelActions)
    {
    // Parameterbindung
    this.panelName = panelName;
    // Stored so savePanel and reloadPanel can reach them; the anonymous listeners below use the
    // constructor parameters directly.
    this.masterDevice = masterDevice;
    this.masterConfigurationChanges = masterConfigurationChanges;
    
    // System-Interface auf das ApplicationLogic-Objekt setzten
    al = ApplicationLogic.getApplicationLogicInstance();
    
    /* ===================== User-Interfaces =================================== */
    // Temporaeres Hauptlayout
    mainControl.setLayout(new GridLayout(1, true));
    // Only the settings groups scroll; the action area added to mainControl further down stays
    // outside the scrolled region.
    ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, org.eclipse.swt.SWT.H_SCROLL | org.eclipse.swt.SWT.V_SCROLL);
    scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);
    
    // Altes Hauptlayout
    final Button[] selectAllParameters = new Button[1];
    GridLayout shellGl = new GridLayout();
    shellGl.numColumns = 1;
    shellGl.makeColumnsEqualWidth = false;
    shellGl.marginHeight = 5;
    shellGl.marginWidth = 5;
    shellGl.horizontalSpacing = 5;
    parentControl.setLayout(shellGl);
    GridData shellGd = new GridData();
    shellGd.grabExcessVerticalSpace = false;
    shellGd.grabExcessHorizontalSpace = true;
    shellGd.horizontalAlignment = GridData.FILL;
    Group grp = new Group(parentControl, SWT.NONE);
    grp.setText(al.bundle.getString("info.txt255"));
    grp.setLayoutData(shellGd);
    GridLayout grpGl = new GridLayout();
    // Four columns per row: name label, btSupp box, btEnable box, change box; each loop pass below
    // adds exactly four widgets in that order so rows stay aligned.
    grpGl.numColumns = 4;
    grpGl.makeColumnsEqualWidth = false;
    grpGl.marginHeight = 5;
    grpGl.marginWidth = 5;
    grpGl.horizontalSpacing = 25;
    grp.setLayout(grpGl);
    GridData gd;
    Label l;
    // Column headers; the empty fourth string keeps the header row at four cells above the
    // change-box column.
    String[] topLabels = {al.bundle.getString("info.txt442"), al.bundle.getString("info.txt629"), al.bundle.getString("info.txt424"),
    "" };
    for (int i = 0; i < 4; i++)
      {
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      // Only the name column fills; the three checkbox columns are centred under their headers.
      if (i == 0)
        gd.horizontalAlignment = GridData.FILL;
      else
        gd.horizontalAlignment = GridData.CENTER;
      l = new Label(grp, SWT.NONE);
      l.setText(topLabels[i]);
      l.setLayoutData(gd);
      }
    gd = new GridData();
    gd.horizontalSpan = 4;
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    // The separator spans all four columns, so it takes a whole row of its own.
    l = new Label(grp, SWT.HORIZONTAL | SWT.SEPARATOR);
    l.setLayoutData(gd);
    final String[] types = {"http / web", "Telnet (Console)", "Device Manager / NMP (UDP)", "NMP (Secured UDP)", "SNMPv1", "SNMPv2c",
        "SNMPv3", "SSH Console" };
    // Maps row index to the bit suffix of its UISM/UIEM keys: row 0 "http / web" reads
    // UISM3/UIEM3, row 7 "SSH Console" reads UISM10/UIEM10, and index 4 is left at its default 0,
    // so SNMPv1 uses UISM0/UIEM0. fillConfigurationData and saveConfiguration rely on the same
    // mapping.
    int[] bitIndexes = new int[types.length];
    bitIndexes[0] = 3;
    bitIndexes[1] = 2;
    bitIndexes[2] = 1;
    bitIndexes[3] = 11;
    bitIndexes[5] = 7;
    bitIndexes[6] = 8;
    bitIndexes[7] = 10;
    final int[] bits = bitIndexes;
    btSupp = new Button[types.length];
    btEnable = new Button[types.length];
    btChangeInterfaces = new Button[types.length];
    for (int i = 0; i < types.length; i++)
      {
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.FILL;
      l = new Label(grp, SWT.NONE);
      l.setText(types[i]);
      l.setLayoutData(gd);
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.CENTER;
      // btSupp is never editable; it is checked only when frame "G" exists and its UISM bit reads
      // "1".
      btSupp[i] = new Button(grp, SWT.CHECK);
      btSupp[i].setEnabled(false);
      btSupp[i].setLayoutData(gd);
      if (masterDevice.checkDeviceUdpDataFrame("G") && (masterDevice.getUdpData("G", "UISM" + bits[i]).equals("1")))
        btSupp[i].setSelection(true);
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.CENTER;
      btEnable[i] = new Button(grp, SWT.CHECK);
      btEnable[i].setLayoutData(gd);
      // The enable box can be edited only when the row's btSupp box is checked.
      btEnable[i].setEnabled(btSupp[i].getSelection());
      if (masterDevice.checkDeviceUdpDataFrame("G"))
        {
        if (masterDevice.getUdpData("G", "UIEM" + bits[i]).equals("1"))
          btEnable[i].setSelection(true);
        // UISM11 decides which of rows 2 and 3 can be edited: "0" disables row 2 (Device Manager /
        // NMP (UDP)), "1" disables row 3 (NMP (Secured UDP)).
        if ((i == 2) && masterDevice.getUdpData("G", "UISM11").equals("0"))
          btEnable[i].setEnabled(false);
        if ((i == 3) && masterDevice.getUdpData("G", "UISM11").equals("1"))
          btEnable[i].setEnabled(false);
        }
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.CENTER;
      btChangeInterfaces[i] = new Button(grp, SWT.CHECK);
      btChangeInterfaces[i].setLayoutData(gd);
      btChangeInterfaces[i].setText(al.bundle.getString("info.txt1140"));
      btChangeInterfaces[i].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
      // A change box is usable only when its UISM bit is "1" and the enable box is editable;
      // disabled change boxes are skipped by select-all and by the consistency check in the
      // listeners.
      btChangeInterfaces[i].setEnabled(masterDevice.getUdpData("G", "UISM" + bits[i]).equals("1") && btEnable[i].isEnabled());
      // FID and KID tell fillChangesMap and saveChangesMap which frame and keys this box stands
      // for; each interface row has one key, its UIEM bit.
      btChangeInterfaces[i].setData("FID", "G");
      btChangeInterfaces[i].setData("KID", new String[] {"UIEM" + bits[i], });
      btChangeInterfaces[i].addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
            {
            // Checking a box sets select-all only if every enabled interface change box and all
            // five additional boxes are checked. Example: six enabled rows all checked and four of
            // five additional boxes checked leaves select-all off; checking the fifth turns it on.
            // Unchecking any box always clears select-all.
            if (((Button) e.widget).getSelection())
              {
              boolean selection = true;
              for (Button button : btChangeInterfaces)
                {
                if (button.isEnabled())
                  selection &= button.getSelection();
                }
              // btChangeAdditional is read here at event time, so it must be assigned before any
              // Selection event reaches this listener.
              for (Button button : btChangeAdditional)
                {
                selection &= button.getSelection();
                }
              selectAllParameters[0].setSelection(selection);
              }
            else
              {
              selectAllParameters[0].setSelection(false);
              }
            }
        });
      }
    // Rows 4, 5 and 6 are SNMPv1, SNMPv2c and SNMPv3; the listeners keep v3 from being on together
    // with v1 or v2c.
    if (types.length >= 6)
      {
      /* Abhaengigkeiten  SNMP v1, v2 und v3 */
      SelectionAdapter selectionAdapter = new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
            {
            // Runs on every click of v1 or v2c, so v3 is cleared whenever either of them is
            // checked after the click, even if the click unchecked the other one.
            if (btEnable[4].getSelection())
              btEnable[6].setSelection(false);
            if (btEnable[5].getSelection())
              btEnable[6].setSelection(false);
            }
        };
      btEnable[4].addSelectionListener(selectionAdapter); // SNMP v1
      btEnable[5].addSelectionListener(selectionAdapter); // SNMP v2c
      btEnable[6].addSelectionListener(new SelectionAdapter() // SNMP v3
        {
          public void widgetSelected(SelectionEvent e)
            {
            // Turning v3 on clears both v1 and v2c; turning it off leaves them as they are.
            if (btEnable[6].getSelection())
              {
              btEnable[4].setSelection(false);
              btEnable[5].setSelection(false);
              }
            }
        });
      }
    /* ===================== Factory Reset =================================== */
    shellGd = new GridData();
    shellGd.grabExcessVerticalSpace = false;
    shellGd.grabExcessHorizontalSpace = true;
    shellGd.horizontalAlignment = GridData.FILL;
    grp = new Group(parentControl, SWT.NONE);
    grp.setLayoutData(shellGd);
    grpGl = new GridLayout();
    grpGl.numColumns = 3;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth = 5;
    grpGl.horizontalSpacing = 5;
    grp.setLayout(grpGl);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    l = new Label(grp, SWT.NONE);
    l.setText(al.bundle.getString("info.txt258"));
    l.setLayoutData(gd);
    btFactory = new Button(grp, SWT.CHECK);
    btFactory.setText(al.bundle.getString("global.enable"));
    btFactory.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    final Button btChangeFactoryRes = new Button(grp, SWT.CHECK);
    btChangeFactoryRes.setText(al.bundle.getString("info.txt1140"));
    btChangeFactoryRes.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    btChangeFactoryRes.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
    // KID UIEM5 matches the key that saveConfiguration writes from btFactory.
    btChangeFactoryRes.setData("FID", "G");
    btChangeFactoryRes.setData("KID", new String[] {"UIEM5" });
    // Same select-all check as the interface rows.
    btChangeFactoryRes.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          if (((Button) e.widget).getSelection())
            {
            boolean selection = true;
            for (Button button : btChangeInterfaces)
              {
              if (button.isEnabled())
                selection &= button.getSelection();
              }
            for (Button button : btChangeAdditional)
              {
              selection &= button.getSelection();
              }
            selectAllParameters[0].setSelection(selection);
            }
          else
            {
            selectAllParameters[0].setSelection(false);
            }
          }
      });
    /* ===================== Display on logout =================================== */
    shellGd = new GridData();
    shellGd.grabExcessVerticalSpace = false;
    shellGd.grabExcessHorizontalSpace = true;
    shellGd.horizontalAlignment = GridData.FILL;
    grp = new Group(parentControl, SWT.NONE);
    grp.setLayoutData(shellGd);
    grpGl = new GridLayout();
    grpGl.numColumns = 3;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth = 5;
    grpGl.horizontalSpacing = 5;
    grp.setLayout(grpGl);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    l = new Label(grp, SWT.NONE);
    // This label is a literal, not a bundle entry, unlike the other group titles.
    l.setText("Display on logout");
    l.setLayoutData(gd);
    // The order of entries matters: index 0 "none", 1 "Visualization", 2 "Information" is the
    // index that fillConfigurationData selects and saveConfiguration decodes.
    cbDisplayOnLogout = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
    cbDisplayOnLogout.add("none");
    cbDisplayOnLogout.add("Visualization");
    cbDisplayOnLogout.add("Information");
    final Button btChangeDisplayOnLogout = new Button(grp, SWT.CHECK);
    btChangeDisplayOnLogout.setText(al.bundle.getString("info.txt1140"));
    btChangeDisplayOnLogout.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    btChangeDisplayOnLogout.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
    btChangeDisplayOnLogout.setData("FID", "G");
    // Two keys, since one combo choice writes both UIEM12 and UIEM13.
    btChangeDisplayOnLogout.setData("KID", new String[] {"UIEM12", "UIEM13" });
    // Same select-all check as the interface rows.
    btChangeDisplayOnLogout.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          if (((Button) e.widget).getSelection())
            {
            boolean selection = true;
            for (Button button : btChangeInterfaces)
              {
              if (button.isEnabled())
                selection &= button.getSelection();
              }
            for (Button button : btChangeAdditional)
              {
              selection &= button.getSelection();
              }
            selectAllParameters[0].setSelection(selection);
            }
          else
            {
            selectAllParameters[0].setSelection(false);
            }
          }
      });
    /* ===================== DhcpAutoConfig =================================== */
    shellGd = new GridData();
    shellGd.grabExcessVerticalSpace = false;
    shellGd.grabExcessHorizontalSpace = true;
    shellGd.horizontalAlignment = GridData.FILL;
    grp = new Group(parentControl, SWT.NONE);
    grp.setLayoutData(shellGd);
    grpGl = new GridLayout();
    grpGl.numColumns = 3;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth = 5;
    grpGl.horizontalSpacing = 5;
    grp.setLayout(grpGl);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    l = new Label(grp, SWT.NONE);
    l.setText(al.bundle.getString("dhcpAutoconfigTool.dhcpConfigurationRequest"));
    l.setLayoutData(gd);
    // Whether this box can be edited is set in fillConfigurationData from SF2_18 of frame "L".
    btDhcpAutoConfig = new Button(grp, SWT.CHECK);
    btDhcpAutoConfig.setText(al.bundle.getString("global.enable"));
    btDhcpAutoConfig.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    final Button btChangeDhcpAutoCfg = new Button(grp, SWT.CHECK);
    btChangeDhcpAutoCfg.setText(al.bundle.getString("info.txt1140"));
    btChangeDhcpAutoCfg.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    btChangeDhcpAutoCfg.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
    // Unlike the rows above, this setting lives in frame "L" under key MIBI_30.
    btChangeDhcpAutoCfg.setData("FID", "L");
    btChangeDhcpAutoCfg.setData("KID", new String[] {"MIBI_30" });
    // Same select-all check as the interface rows.
    btChangeDhcpAutoCfg.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          if (((Button) e.widget).getSelection())
            {
            boolean selection = true;
            for (Button button : btChangeInterfaces)
              {
              if (button.isEnabled())
                selection &= button.getSelection();
              }
            for (Button button : btChangeAdditional)
              {
              selection &= button.getSelection();
              }
            selectAllParameters[0].setSelection(selection);
            }
          else
            {
            selectAllParameters[0].setSelection(false);
            }
          }
      });
    /* ===================== Prompt / Inaktivitaet =================================== */
    shellGd = new GridData();
    shellGd.grabExcessVerticalSpace = false;
    shellGd.grabExcessHorizontalSpace = true;
    shellGd.horizontalAlignment = GridData.FILL;
    grp = new Group(parentControl, SWT.NONE);
    grp.setLayoutData(shellGd);
    grpGl = new GridLayout();
    grpGl.numColumns = 3;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth = 5;
    grpGl.horizontalSpacing = 5;
    grp.setLayout(grpGl);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    l = new Label(grp, SWT.NONE);
    l.setText(al.bundle.getString("info.txt262"));
    l.setLayoutData(gd);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.widthHint = 100;
    // The prompt is limited to 15 characters.
    txtPrompt = new Text(grp, SWT.BORDER);
    txtPrompt.setTextLimit(15);
    txtPrompt.setLayoutData(gd);
    final Button btChangeConsPrompt = new Button(grp, SWT.CHECK);
    btChangeConsPrompt.setText(al.bundle.getString("info.txt1140"));
    btChangeConsPrompt.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    btChangeConsPrompt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
    // Prompt and timeout belong to frame "M", keys CONSP and CONST.
    btChangeConsPrompt.setData("FID", "M");
    btChangeConsPrompt.setData("KID", new String[] {"CONSP" });
    // Same select-all check as the interface rows.
    btChangeConsPrompt.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          if (((Button) e.widget).getSelection())
            {
            boolean selection = true;
            for (Button button : btChangeInterfaces)
              {
              if (button.isEnabled())
                selection &= button.getSelection();
              }
            for (Button button : btChangeAdditional)
              {
              selection &= button.getSelection();
              }
            selectAllParameters[0].setSelection(selection);
            }
          else
            {
            selectAllParameters[0].setSelection(false);
            }
          }
      });
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    l = new Label(grp, SWT.NONE);
    l.setText(al.bundle.getString("info.txt263"));
    l.setLayoutData(gd);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.widthHint = 50;
    // The timeout field also takes at most 15 characters; its content is not checked to be a
    // number before saving.
    txtConsoleTim = new Text(grp, SWT.BORDER);
    txtConsoleTim.setTextLimit(15);
    txtConsoleTim.setLayoutData(gd);
    final Button btChangeConsTime = new Button(grp, SWT.CHECK);
    btChangeConsTime.setLayoutData(gd);
    btChangeConsTime.setText(al.bundle.getString("info.txt1140"));
    btChangeConsTime.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    btChangeConsTime.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
    btChangeConsTime.setData("FID", "M");
    btChangeConsTime.setData("KID", new String[] {"CONST" });
    // Same select-all check as the interface rows.
    btChangeConsTime.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          if (((Button) e.widget).getSelection())
            {
            boolean selection = true;
            for (Button button : btChangeInterfaces)
              {
              if (button.isEnabled())
                selection &= button.getSelection();
              }
            for (Button button : btChangeAdditional)
              {
              selection &= button.getSelection();
              }
            selectAllParameters[0].setSelection(selection);
            }
          else
            {
            selectAllParameters[0].setSelection(false);
            }
          }
      });
    /* Hilfs Array */
    btChangeAdditional = new Button[] {btChangeFactoryRes, btChangeDisplayOnLogout, btChangeDhcpAutoCfg, btChangeConsPrompt, btChangeConsTime };
    /* ===================== UI-Aufbau abschliessen =================================== */
    parentControl.pack();
    scrolledComposite.setContent(parentControl);
    // Triples the vertical scroll step so each arrow click moves further.
    scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
    // Gives the scrolled area focus whenever it is activated.
    scrolledComposite.addListener(SWT.Activate, new Listener()
      {
        public void handleEvent(Event e)
          {
          ((ScrolledComposite) e.widget).setFocus();
          }
      });
    /* ===================== Unterer Bereich =================================== */
    Composite panelAction = new Composite(mainControl, SWT.NONE);
    panelAction.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
    panelAction.setLayout(new GridLayout(1, true));
    // Trennlinie /////////////////////////////////////////////
    l = new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR);
    l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    // Change-All Button //////////////////////////////////////
    selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
    selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
    selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
    // Copies the select-all state onto every enabled interface change box and all five additional
    // boxes; disabled interface boxes keep their state. setSelection fires no Selection events, so
    // the per-box listeners do not run here.
    selectAllParameters[0].addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          for (Button button : btChangeInterfaces)
            {
            if (button.isEnabled())
              button.setSelection(((Button) e.widget).getSelection());
            }
          for (Button button : btChangeAdditional)
            {
            button.setSelection(((Button) e.widget).getSelection());
            }
          }
      });
    // Trennlinie /////////////////////////////////////////////
    l = new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR);
    l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    // Button Zeile ///////////////////////////////////////////
    Composite c = new Composite(panelAction, SWT.NONE);
    c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
    // Two columns when actions are disabled (clear and original), three when the apply button is
    // added.
    c.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));
    // Clear Configuration Button //////////////////////////////
    Button clearConfigurationButton = new Button(c, SWT.PUSH);
    clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
    clearConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    clearConfigurationButton.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          // Resets only the widgets; the device object changes only when saveConfiguration runs
          // later.
          clearConfigurationData(masterDevice);
          selectAllParameters[0].setSelection(false);
          // Firing the select-all listener with the box unchecked also unchecks every enabled
          // interface change box and all additional change boxes.
          selectAllParameters[0].notifyListeners(SWT.Selection, null);
          }
      });
    // Orginal Configuration Button ////////////////////////////////
    Button orginalConfigurationButton = new Button(c, SWT.PUSH);
    orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
    orginalConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    orginalConfigurationButton.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
          {
          // Reloads only the setting widgets from the unmodified device; the change checkboxes
          // stay as they are.
          fillConfigurationData(orginalDevice);
          }
      });
    // Save Changes Button ///////////////////////////////////
    if (!disablePanelActions)
      {
      Button applyChangesButton = new Button(c, SWT.PUSH);
      applyChangesButton.setText(al.bundle.getString("info.txt1142"));
      applyChangesButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
      applyChangesButton.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
            {
            // At least one change box must be checked; otherwise only a warning dialog appears and
            // nothing is saved.
            if (anyChangesSelected(btChangeAdditional, btChangeInterfaces))
              {
              // The map and the device are both updated before the sender is created, so it
              // receives the current state.
              saveChangesMap(panelName, btChangeAdditional, btChangeInterfaces, masterConfigurationChanges);
              saveConfiguration(masterDevice);
              new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
              }
            else
              {
              MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
              mb.setText(al.bundle.getString("info.txt1061"));
              mb.setMessage(al.bundle.getString("info.txt1129"));
              mb.open();
              }
            }
        });
      }
    /* ===================== Allgemeine Konfigurationsfelder fuellen =================================== */
    // Uebernehmen der Konfigurationsdaten aus dem MasterDeviceObject
    fillConfigurationData(masterDevice);
    // Uebernehmen der Veraenderungsdaten
    fillChangesMap(panelName, btChangeAdditional, btChangeInterfaces, masterConfigurationChanges);
    /* ===================== DisposeListener - Sobald das Panel deaktiviert wird ===================================== */
    parentControl.addDisposeListener(new DisposeListener()
      {
        public void widgetDisposed(DisposeEvent e)
          {
          // Update-Indikatoren setzen //////////////
          TabItem tabItem = (TabItem) mainControl.getData("TabItem");
          if ((tabItem != null) && !tabItem.isDisposed())
            {
            if (anyChangesSelected(btChangeAdditional, btChangeInterfaces))
              tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
            else
              tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
            }
          // Speichern der Aenderungen
          saveChangesMap(panelName, btChangeAdditional, btChangeInterfaces, masterConfigurationChanges);
          // Speichern der Konfiguration
          saveConfiguration(masterDevice);
          }
      });
    }
  
  /**
   * Returns true as soon as any additional box or any interface change box is checked, including
   * disabled interface boxes; all unchecked gives false.
   */
  private boolean anyChangesSelected(Button[] btChangeAdditional, Button[] btChangeInterfaces)
    {
    boolean change = false;
    for (Button button : btChangeAdditional)
      {
      if (button.getSelection())
        {
        change = true;
        break;
        }
      }
    if (!change)
      {
      for (Button button : btChangeInterfaces)
        {
        if (button.getSelection())
          {
          change = true;
          break;
          }
        }
      }
    return change;
    }
  
  /**
   * Diese Methode fuellt die zu einem Panel gehoerige Map der Veraenderungen
   * @param panelName - Name des Panels
   * @param btChangeAdd - Repraesentation der Veraenderungen
   * @param masterConfigurationChanges - HashMap dessen Unterbereich gefuellt werden muss
   */
  private void fillChangesMap(String panelName, Button[] btChangeAdd, Button[] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges)
    {
    HashMap<String, HashMap<String, Boolean>> panelChanges = null;
    if (masterConfigurationChanges.containsKey(panelName))
      {
      panelChanges = masterConfigurationChanges.get(panelName);
      }
    if (panelChanges != null)
      {
      for (Button button : selectRowElement)
        {
        String fid = (String) button.getData("FID");
        String[] kid = (String[]) button.getData("KID");
        // Buttons without FID or KID data, or with an empty KID array, are ignored.
        if ((fid != null) && (kid != null) && (kid.length > 0))
          {
          if (panelChanges.containsKey(fid))
            {
            HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
            for (String key : kid)
              {
              if (frameChanges.containsKey(key))
                {
                if (frameChanges.get(key))
                  {
                  button.setSelection(true);
                  button.notifyListeners(SWT.Selection, null);
                  }
                }
              }
            }
          }
        }
      // Same restore for the five additional change boxes.
      for (Button button : btChangeAdd)
        {
        String fid = (String) button.getData("FID");
        String[] kid = (String[]) button.getData("KID");
        if ((fid != null) && (kid != null) && (kid.length > 0))
          {
          if (panelChanges.containsKey(fid))
            {
            HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
            for (String key : kid)
              {
              if (frameChanges.containsKey(key))
                {
                if (frameChanges.get(key))
                  {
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
   * Uebertragung von einem UDP-DataObject zu den UI-Komponenten
   */
  private void fillConfigurationData(DeviceObject device)
    {
    // Same row-to-bit table as in the constructor; index 4 stays 0 so SNMPv1 reads UIEM0.
    int[] bitIndexes = new int[8];
    bitIndexes[0] = 3;
    bitIndexes[1] = 2;
    bitIndexes[2] = 1;
    bitIndexes[3] = 11;
    bitIndexes[5] = 7;
    bitIndexes[6] = 8;
    bitIndexes[7] = 10;
    int[] bits = bitIndexes;
    for (int i = 0; i < btEnable.length; i++)
      {
      if (device.checkDeviceUdpDataFrame("G"))
        {
        // With frame "G" present, every row's enable box is overwritten from its UIEM bit,
        // including rows that are disabled.
        btEnable[i].setSelection(device.getUdpData("G", "UIEM" + bits[i]).equals("1"));
        if (device.checkDeviceUdpDataFrame("G"))
          {
          // Reapplies the UISM11 rule that disables row 2 or row 3 as in the constructor; this
          // method does not re-enable a box that was disabled earlier.
          if ((i == 2) && device.getUdpData("G", "UISM11").equals("0"))
            btEnable[i].setEnabled(false);
          if ((i == 3) && device.getUdpData("G", "UISM11").equals("1"))
            btEnable[i].setEnabled(false);
          }
        }
      }
    if (device.checkDeviceUdpDataFrame("G"))
      {
      // btFactory is set from UIEM5 only when frame "G" exists; otherwise it keeps its current
      // state.
      btFactory.setSelection(device.getUdpData("G", "UIEM5").equals("1"));
      }
    // The combo can be edited only if frame "L" has SF2_27 "1" and frame "G" has both UISM12 and
    // UISM13 "1"; saveConfiguration writes the combo only under the same condition.
    cbDisplayOnLogout.setEnabled(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_27").equals("1")
        && device.checkDeviceUdpDataFrame("G") && device.getUdpData("G", "UISM12").equals("1")
        && device.getUdpData("G", "UISM13").equals("1"));
    if (device.checkDeviceUdpDataFrame("G"))
      {
      // Decodes (UIEM12, UIEM13): (0,0) gives index 0, (0,1) gives 1, (1,0) gives 2, and (1,1) or
      // any other value falls back to 0.
      if (device.getUdpData("G", "UIEM12").equals("0") && device.getUdpData("G", "UIEM13").equals("0"))
        cbDisplayOnLogout.select(0);
      else if (device.getUdpData("G", "UIEM12").equals("0") && device.getUdpData("G", "UIEM13").equals("1"))
        cbDisplayOnLogout.select(1);
      else if (device.getUdpData("G", "UIEM12").equals("1") && device.getUdpData("G", "UIEM13").equals("0"))
        cbDisplayOnLogout.select(2);
      else
        cbDisplayOnLogout.select(0);
      }
    // The DHCP box can be edited only when frame "L" has SF2_18 "1"; its checked state comes from
    // MIBI_30 whenever frame "L" exists.
    btDhcpAutoConfig.setEnabled(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_18").equals("1"));
    if (device.checkDeviceUdpDataFrame("L"))
      btDhcpAutoConfig.setSelection(device.getUdpData("L", "MIBI_30").equals("1"));
    // Prompt and timeout are copied as they are from frame "M".
    txtPrompt.setText(device.getUdpData("M", "CONSP"));
    txtConsoleTim.setText(device.getUdpData("M", "CONST"));
    }
  
  /**
   * Anwenden auf die Oberflaecheninhalte ohne das sie in veraenderte oder ursprungsmasschinen eingetragen werden
   */
  private void clearConfigurationData(DeviceObject device)
    {
    // Resets only the widgets; disabled enable boxes keep their selection, and saveConfiguration
    // later writes whatever they show.
    for (int i = 0; i < btEnable.length; i++)
      {
      if (btEnable[i].isEnabled())
        btEnable[i].setSelection(false);
      if (device.checkDeviceUdpDataFrame("G"))
        {
        // The same UISM11 rule as in the constructor is applied again for rows 2 and 3.
        if ((i == 2) && device.getUdpData("G", "UISM11").equals("0"))
          btEnable[i].setEnabled(false);
        if ((i == 3) && device.getUdpData("G", "UISM11").equals("1"))
          btEnable[i].setEnabled(false);
        }
      }
    btFactory.setSelection(false);
    cbDisplayOnLogout.setEnabled(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_27").equals("1")
        && device.checkDeviceUdpDataFrame("G") && device.getUdpData("G", "UISM12").equals("1")
        && device.getUdpData("G", "UISM13").equals("1"));
    // Index 0 is "none", which saveConfiguration writes as UIEM12 "0" and UIEM13 "0".
    cbDisplayOnLogout.select(0);
    btDhcpAutoConfig.setEnabled(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_18").equals("1"));
    // DHCP auto-configuration is checked rather than cleared whenever frame "L" exists.
    if (device.checkDeviceUdpDataFrame("L"))
      btDhcpAutoConfig.setSelection(true);
    txtPrompt.setText("");
    // The cleared state is an empty prompt and a timeout of "1".
    txtConsoleTim.setText("1");
    }
  
  /**
   * Diese Methode speichert alle ausgewaehlten Veraenderungen in die UserInterface Veraenderungsmap
   * @param panelName - Name des Panels
   * @param btChangeAdditional - Veraenderungsrepraesentanten Buttons
   * @param masterConfigurationChanges - HashMap in der alle Veraenderungen dieses Panels reingeschrieben werden sollen
   */
  private void saveChangesMap(String panelName, Button[] btChangeAdditional, Button[] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges)
    {
    HashMap<String, HashMap<String, Boolean>> panelChanges = null;
    if (masterConfigurationChanges.containsKey(panelName))
      panelChanges = masterConfigurationChanges.get(panelName);
    else
      {
      panelChanges = new HashMap<String, HashMap<String, Boolean>>();
      masterConfigurationChanges.put(panelName, panelChanges);
      }
    // Interface rows: one UIEM key each under frame "G".
    for (Button button : selectRowElement)
      {
      String fid = (String) button.getData("FID");
      String[] kid = (String[]) button.getData("KID");
      if ((fid != null) && (kid != null) && (kid.length > 0))
        {
        HashMap<String, Boolean> frameChanges = null;
        if (panelChanges.containsKey(fid))
          {
          frameChanges = panelChanges.get(fid);
          for (String key : kid)
            {
            frameChanges.remove(key);
            }
          }
        else
          {
          frameChanges = new HashMap<String, Boolean>();
          panelChanges.put(fid, frameChanges);
          }
        // Aktueller Eintrag
        if (button.getSelection())
          for (String key : kid)
            frameChanges.put(key, true);
        }
      }
    // Same update for the five additional change boxes.
    for (Button button : btChangeAdditional)
      {
      String fid = (String) button.getData("FID");
      String[] kid = (String[]) button.getData("KID");
      if ((fid != null) && (kid != null) && (kid.length > 0))
        {
        HashMap<String, Boolean> frameChanges = null;
        if (panelChanges.containsKey(fid))
          {
          frameChanges = panelChanges.get(fid);
          for (String key : kid)
            {
            frameChanges.remove(key);
            }
          }
        else
          {
          frameChanges = new HashMap<String, Boolean>();
          panelChanges.put(fid, frameChanges);
          }
        // Aktueller Eintrag
        if (button.getSelection())
          for (String key : kid)
            frameChanges.put(key, true);
        }
      }
    }
  
  /**
   * Dient zur Uebertragung der Einstellungen aus dem SWT-Bereich in das UDP-DataObject
   * Dieses Objekt dient als Quelle der moeglichen Uebertragung der Daten auf das Geraet
   */
  private void saveConfiguration(DeviceObject masterDevice)
    {
    // Rows are written through the bit table: row 4 to UIEM0, row 2 to UIEM1, row 1 to UIEM2, row
    // 0 to UIEM3, row 5 to UIEM7, row 6 to UIEM8, row 3 to UIEM11, row 7 to UIEM10. Every row is
    // written, enabled or not, as "1" or "0".
    String setVal = (btEnable[4].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM0", setVal);
    setVal = (btEnable[2].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM1", setVal);
    setVal = (btEnable[1].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM2", setVal);
    setVal = (btEnable[0].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM3", setVal);
    setVal = (btEnable[5].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM7", setVal);
    setVal = (btEnable[6].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM8", setVal);
    setVal = (btEnable[3].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM11", setVal);
    setVal = (btEnable[7].getSelection()) ? "1" : "0";
    masterDevice.setDeviceUdpData("G", "UIEM10", setVal);
    setVal = (btFactory.getSelection()) ? "1" : "0";
    // Factory reset goes to UIEM5, the key the factory change box lists in its KID.
    masterDevice.setDeviceUdpData("G", "UIEM5", setVal);
    // Display on logout - UIEM12 / UIEM13
    if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_27").equals("1") && masterDevice.checkDeviceUdpDataFrame("G")
        && masterDevice.getUdpData("G", "UISM12").equals("1") && masterDevice.getUdpData("G", "UISM13").equals("1"))
      {
      // Encodes the combo index: 0 gives (0,0), 1 gives (0,1), 2 gives (1,0).
      if (cbDisplayOnLogout.getSelectionIndex() == 0)
        {
        masterDevice.setDeviceUdpData("G", "UIEM12", "0");
        masterDevice.setDeviceUdpData("G", "UIEM13", "0");
        }
      else if (cbDisplayOnLogout.getSelectionIndex() == 1)
        { // Visualization
        masterDevice.setDeviceUdpData("G", "UIEM12", "0");
        masterDevice.setDeviceUdpData("G", "UIEM13", "1");
        }
      else if (cbDisplayOnLogout.getSelectionIndex() == 2)
        { // Information
        masterDevice.setDeviceUdpData("G", "UIEM12", "1");
        masterDevice.setDeviceUdpData("G", "UIEM13", "0");
        }
      else
        {
        // A selection index of -1 (nothing selected) is written as (0,0), the same as "none".
        masterDevice.setDeviceUdpData("G", "UIEM12", "0");
        masterDevice.setDeviceUdpData("G", "UIEM13", "0");
        }
      }
    // DhcpAutoConfig
    if (masterDevice.checkDeviceUdpDataFrame("L") && (masterDevice.getUdpData("L", "SF2_18").equals("1")))
      {
      // Writes "1" only when the box is both editable and checked; a disabled but checked box
      // writes "0".
      setVal = (btDhcpAutoConfig.isEnabled() && btDhcpAutoConfig.getSelection()) ? "1" : "0";
      masterDevice.setDeviceUdpData("L", "MIBI_30", setVal);
      }
    // UIEM4 is set to "1" on every save, whatever the widgets show.
    masterDevice.setDeviceUdpData("G", "UIEM4", "1");
    // Prompt and timeout text are written as typed, with no checks on content or format.
    masterDevice.setDeviceUdpData("M", "CONSP", txtPrompt.getText());
    masterDevice.setDeviceUdpData("M", "CONST", txtConsoleTim.getText());
    }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels
   * .SettingsPanel#savePanel()
   */
  @Override
  public void savePanel()
    {
    // Same steps and order as the dispose listener: change map first, then device data, both from
    // the current widgets.
    saveChangesMap(panelName, btChangeAdditional, btChangeInterfaces, masterConfigurationChanges);
    saveConfiguration(masterDevice);
    }
  
  @Override
  public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges)
    {
    // Only the fields used by savePanel are replaced; the widgets are not refilled and the change
    // checkboxes are not restored from the new map.
    this.masterDevice = masterDevice;
    this.masterConfigurationChanges = masterConfigurationChanges;
    }
  }
