/*
 * Builds the SWT dialogs that add a new ModBus TCP device or edit an existing one. The dialogs
 * cover connection settings, the register blocks to poll, and the data points read from those
 * blocks, and each data point has its own value map and alarm conditions. When a window opens, the
 * panels build new register and data point objects from the device's values into
 * modbusRegistersList and modbusDataPointDefinitionList, and every sub-dialog edits these working
 * lists. Only the Add or Apply button writes back: it clears the device's lists and re-adds each
 * working entry. The data point sub-dialog runs its own event loop and returns only once closed,
 * while the value map and alarm sub-dialogs return at once and store their result from their own
 * Save buttons.
 */
package com.selvevio.device.modbus;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition.AlarmCondition;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusRegisters;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusType;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ValueTranformationOperationType;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.ImageCache;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the working state of one add or edit dialog. The panel builders fill the control fields
 * below as they run, so they need modbusDev set first, and the button handlers read those fields
 * back.
 */
public class ModBusDeviceGui
{
  /**
   * Application-wide singleton that supplies the client-mode flag, the resource bundle for message
   * texts and the IPv4/IPv6 address validators.
   */
  private ApplicationLogic al;

  /**
   * Owner of the add/edit dialog and of the permission warning boxes, kept apart from shell
   * because shell is replaced when a window opens.
   */
  private Shell parentShell;

  /**
   * Six 16-pixel icons fetched from the image cache in the constructor; the dispose listener of
   * each opened dialog releases them again under the same names and size.
   */
  private Image imgDel = null;
  private Image imgAddDp = null;
  private Image imgAdd = null;
  private Image imgExit = null;
  private Image imgSave = null;
  private Image imgEdit = null;

  /**
   * Set to true only by openEditWindow, before any panel is built, because
   * communicationParametersPanel reads it to disable the address field; nothing in this class sets
   * it back to false.
   */
  private boolean editMode = false;

  /**
   * Device being configured: a freshly built default object in add mode, or the caller's own
   * object in edit mode. Panels read their initial values from it and the Add/Apply handlers write
   * into it.
   */
  private ModBusDeviceObject modbusDev = null;

  /**
   * Starts as the parent shell and is replaced by the dialog shell when a window opens;
   * sub-dialogs, message boxes and the close handlers use whatever it holds at the moment they
   * run.
   */
  private Shell shell;
  
  //
  // controls
  //
  private Text txtId;
  /**
   * Connection inputs, prefilled from modbusDev when the communication panel is built and read
   * back only by the Add and Apply handlers.
   */
  private Text txtIpAddress;
  private Text txtPort;
  private Text txtUnitId;
  private Button btRtuOverTcp;
  private Button btAutorefresh;
  /**
   * The chosen interval is kept in this combo's "interval" data entry, not derived from the
   * selected index at save time, so the save handlers read getData("interval") and cast it to int.
   */
  private Combo cbAutorefreshInterval;
  
  /**
   * Working list of register blocks, one per row of the registers panel. It is null when there are
   * no blocks, because the row delete handler sets it to null after removing the last one, and
   * every reader checks for null.
   */
  private ArrayList<ModBusRegisters> modbusRegistersList;
  
  //
  // controls - value map definition
  //
  private Table valueMapTable;
  /**
   * Either a read-only Combo offering 0 and 1 for boolean maps or a Text for numeric maps, chosen
   * when the value map dialog opens; code casts it by the same booleanType test or by instanceof.
   */
  private Control txtValue;
  private Button btString;
  private Button btBoolean;
  private Text txtString;
  private Combo cbBoolean;
  /**
   * Add-or-update button of the value map dialog. Its "MODE" data is "ADD" or "EDIT" and its "TI"
   * data holds the table row being edited, or null.
   */
  private Button btSet;
  
  //
  // controls - alarm conditions definition
  //
  private Table alarmCndTable; 
  /**
   * Alarm dialog inputs; cbOperator items are added in AlarmConditionType.values() order, so a
   * selection index maps straight to an enum constant.
   */
  private Combo cbOperator;
  private Text txtAlmValue;
  private Button btSetAlmCnd;
  
  /**
   * Virtual table whose rows are filled on demand from modbusDataPointDefinitionList by the
   * SetData listener, so its item count must follow that list's size.
   */
  private Table tableDataPoints;
  /**
   * Working list of data point definitions, null until the first one is added; each table row's
   * "OBJ" data refers to an element of this list.
   */
  private ArrayList<ModBusDataPointDefinition> modbusDataPointDefinitionList;
  
  /**
   * Only fetches the application logic and the icons; no window exists until openAddWindow or
   * openEditWindow is called.
   */
  public ModBusDeviceGui(Shell parenShell)
  {
    this.al = ApplicationLogic.getApplicationLogicInstance();
    this.parentShell = parenShell;
    
    // Until a window opens, shell is the parent itself, so message boxes or sub-dialogs created
    // before then are owned by the parent.
    this.shell = parenShell;
    
    this.imgDel = ImageCache.getImageCache().getImage("garbage_can.png", 16);
    this.imgAdd = ImageCache.getImageCache().getImage("plus.png", 16);
    this.imgSave = ImageCache.getImageCache().getImage("ok.png", 16);
    this.imgExit = ImageCache.getImageCache().getImage("exit.png", 16);
    this.imgAddDp = ImageCache.getImageCache().getImage("touch.png", 16);
    this.imgEdit = ImageCache.getImageCache().getImage("edit.png", 16);

  }
  
  /**
   * Checks edit permissions, then builds and opens a modal dialog for a new device. The method
   * returns right after opening the dialog, and all saving happens later in the Add button
   * handler.
   */
  public void openAddWindow()
  {
    String message = "";
    boolean doIt = true;
    
    // In client mode the user needs device-list edit rights and the list must be unlocked; the
    // warning text says which of the two failed, edit rights being checked first.
    if (this.al.nmpClientMode)
      {
        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());

        if (!doIt)
          {
            if (ClientLoginManager.getInstance().getDeviceListEditRights()) message = this.al.bundle.getString("info.txt1149");
            else message = this.al.bundle.getString("info.txt1148");
          }
      }

    // Finds the tree folder the new device would go under, only to check the user's access to it.
    // The order is a single selected folder node, else the folder holding a single selected
    // device, else the first root node if it is a folder. If none matches, no access check is
    // made.
    if(doIt && this.al.nmpClientMode)
      {
        DevicesLogicTree.TreeNode parentDeviceNode = null;
        
        // Selected rows that carry "parentDeviceNode" data fail both selection tests, so such a
        // selection falls through to the first root node.
        if(DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount() == 1 && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode") == null && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node" ) != null && !((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice())
            parentDeviceNode = (DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node");
          
        else
        if(DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount() == 1 && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode") == null && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node" ) != null && ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice() && ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode() != null && ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode().getNodeTreeItem() != null)
          parentDeviceNode = ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode();

        else
        if(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList() != null && DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().size() > 0 && !DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0).isDevice())
          parentDeviceNode = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);

        // Only read-write access lets the dialog open; any other access mode ends in the warning
        // box with the "[NO ACCESS]" text.
        if(parentDeviceNode != null)
          {
            doIt = (parentDeviceNode.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE);
            if(!doIt)
              message = "[NO ACCESS]";
          }
      }
    
    if (doIt)
      {
        //
        // create default device object
        //
        this.modbusDev = new ModBusDeviceObject("0.0.0.0", 502, DeviceTypeAndStatus.MODBUS_DEVICE, "ModBus Device");
        
        //
        // configuration dialog
        //
        this.shell = new Shell(this.parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        this.shell.setImage(this.parentShell.getImage());
        this.shell.setText(this.al.bundle.getString("main.menu.add.addNew"));
        this.shell.setLayout(new GridLayout(1, false));
        // Releases the six icons from the cache when the dialog is disposed, using the same names
        // and 16-pixel size that the constructor requested.
        this.shell.addDisposeListener(new DisposeListener()
        {
          @Override
          public void widgetDisposed(DisposeEvent e)
          {
            ImageCache.getImageCache().dispose("garbage_can.png", 16);
            ImageCache.getImageCache().dispose("plus.png", 16);
            ImageCache.getImageCache().dispose("ok.png", 16);
            ImageCache.getImageCache().dispose("exit.png", 16);
            ImageCache.getImageCache().dispose("touch.png", 16);
            ImageCache.getImageCache().dispose("edit.png", 16);
          }
        });
        
        // The panels are stacked in a one-column grid; the register and data point panels take
        // extra height when the dialog grows, while the configuration panel and the button bar
        // keep their natural height.
        Composite c;
        
        //
        // identification and communication parameters
        //
        c = createConfigurationPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        //
        // modbus registers
        //
        c = modbusRegistersPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        //
        // modbus data points
        //
        c = modbusDataPointsPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        //
        // separator
        //
        Label l = new Label(this.shell, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        //
        // add and cancel button
        //
        c = createAddActionBar(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        
        //
        // show configuration dialog
        //
        this.shell.pack();
        // open() returns at once; the dialog stays modal to the parent and its own handlers do the
        // rest.
        this.shell.open();
      }
    else
      {
        // Reached when rights, lock state or folder access blocked the dialog; message holds the
        // reason text set above.
        MsgBox.displayBox(this.parentShell, SWT.ICON_WARNING | SWT.OK, this.al.bundle.getString("info.txt1150"), message);
      }
  }
  
  /**
   * Builds the Add and Cancel buttons. The Add handler re-checks rights, then tests in a fixed
   * order: address format, port and unit id, license limit, and duplicate address. Only when all
   * of them pass does it write the form into modbusDev and add the device to the tree.
   */
  private Composite createAddActionBar(Shell parent)
  {
    Composite actions = new Composite(this.shell, SWT.NONE);
    actions.setLayout(new GridLayout(2, false));
    
    final Button btAdd = new Button(actions, SWT.PUSH);
    btAdd.setText("Add");
    btAdd.setImage(this.imgSave);
    btAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    btAdd.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean doIt = true;
        
        // Rights and the lock are tested again at click time, not only when the dialog opened; on
        // failure a warning is shown and the dialog closes without saving.
        if (al.nmpClientMode)
          {
            doIt = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());
            
            if (!doIt)
              {
                String message = "";
                
                if (ClientLoginManager.getInstance().getDeviceListEditRights()) message = al.bundle.getString("info.txt1149");
                else message = al.bundle.getString("info.txt1148");
                
                MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
                
                shell.close();
                
                return;
              }
          }
        
        // Device limit from the license manager; the check below refuses the add once the list
        // already holds that many devices, for example a limit of 10 with 10 devices listed.
        int maxDevices = Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices();
        
        // The text must pass at least one of the application's IPv4 and IPv6 validators; only the
        // first failing check shows its message.
        if (!al.isValidIPv4(txtIpAddress.getText()) && !al.isValidIPv6(txtIpAddress.getText()))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error1"));
            mb.setMessage(al.bundle.getString("global.error2"));
            mb.open();
          }
        else
        if (!isValidInteger(txtPort.getText()) || !isValidInteger(txtUnitId.getText()))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("wrongInputMessage"));
            mb.open();
          }
        else
        if ( DevicesList.getDevicesListInstance().getDevicesListSize() >= maxDevices )
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("info.txt731") + " = " + maxDevices);
            mb.open();
          }
        else if (DevicesList.getDevicesListInstance().containsDevice(txtIpAddress.getText()))
          {
            // When the address is already in the list, the user may create a copy of the existing
            // device instead; the object built by this dialog is not saved in this branch.
            MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
            mb.setText(al.bundle.getString("global.error4"));
            mb.setMessage(al.bundle.getString("addNew.error1") + "\n" + al.bundle.getString("addNewDevice.addDeviceCopy"));
            int answer = mb.open();
            
            if (answer == SWT.YES)
              {
                DevicesGuiTree.getDevicesTreeInstance().createDeviceCopy(txtIpAddress.getText());
              }
          }
        else         
          {
            //
            // save device definition
            //
            modbusDev.setDeviceDescription(txtId.getText());
            // The Device ID field is stored as the description. Port and unit id were already
            // checked as integers above, so parseInt cannot throw here.
            modbusDev.setDeviceAddress(txtIpAddress.getText());
            modbusDev.setPort(Integer.parseInt(txtPort.getText()));
            modbusDev.setUnitId(Integer.parseInt(txtUnitId.getText()));
            modbusDev.setModbusRtuOverTcp(btRtuOverTcp.getSelection());
            
            modbusDev.setAutoRefresh(btAutorefresh.getSelection());
            // The cast unboxes the Integer held by the interval combo; it is 30 unless a selection
            // or the initial lookup replaced it, and negative values stand for seconds.
            modbusDev.setAutoRefreshInterval((int) cbAutorefreshInterval.getData("interval"));
            
            //
            // save modbusRegistersList into device object
            //
            modbusDev.clearModBusRegistersList();
            // The device's register list is rebuilt from the working copy, so blocks deleted in
            // the dialog disappear and edits to kept blocks take effect; a null working list
            // leaves the device with none.
            if (modbusRegistersList != null)
              {
                for (ModBusRegisters modBusRegisters : modbusRegistersList)
                  {
                    modbusDev.addModBusRegister(modBusRegisters.getModBusType(), modBusRegisters.getStartRegisterAddress(), modBusRegisters.getNumberOfRegistersToRead());
                  }
              }
            
            //
            // save modbusDataPointDefinitionList into device object 
            //
            modbusDev.clearModBusDataPointDefinitionList();
            if (modbusDataPointDefinitionList != null)
              {
                for (ModBusDataPointDefinition modBusDataPointDefinition : modbusDataPointDefinitionList)
                  {
                    // Each working definition is re-added through the device. The four flags that
                    // addModBusDataPointDefinition does not take (editable, double word, real and
                    // signed) are copied onto the returned object afterwards.
                    ModBusDataPointDefinition dpDef =
                        modbusDev.addModBusDataPointDefinition(modBusDataPointDefinition.getType(),
                            modBusDataPointDefinition.getRegister_no(),
                            modBusDataPointDefinition.getBit_no(),
                            modBusDataPointDefinition.getName(),
                            modBusDataPointDefinition.getDescription(),
                            modBusDataPointDefinition.getValueMap(),
                            modBusDataPointDefinition.getMinValue(),
                            modBusDataPointDefinition.getMaxValue(),
                            modBusDataPointDefinition.getUnit(),
                            modBusDataPointDefinition.isTransformation(),
                            modBusDataPointDefinition.getTransformations(),
                            modBusDataPointDefinition.getAlarmConditions(),
                            modBusDataPointDefinition.getBit_no_range());
                    dpDef.setEditable(modBusDataPointDefinition.isEditable());
                    dpDef.setDoubleWord(modBusDataPointDefinition.isDoubleWord());
                    dpDef.setReal(modBusDataPointDefinition.isReal());
                    dpDef.setSigned(modBusDataPointDefinition.isSigned());
                  }
              }
            
            // Hands the configured device to the device tree; in this class this is the only step
            // that adds a new device.
            DevicesGuiTree.getDevicesTreeInstance().addTreeDevice(modbusDev);
          }
          // The dialog closes after whichever branch ran, so an error message above is also
          // followed by closing the dialog.
          shell.close();
      }
    });
    
    // Cancel writes nothing back; modbusDev was built fresh for this dialog, so nothing outside it
    // has changed.
    final Button btClose = new Button(actions, SWT.PUSH);
    btClose.setText("Cancel");
    btClose.setImage(this.imgExit);
    btClose.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    btClose.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        shell.close();
      }
    });
    
    return actions;
  }

  /**
   * Runs the same rights and lock check as openAddWindow but without the folder access test, then
   * opens the dialog on the given device object itself, so Apply changes that object in place.
   */
  public void openEditWindow(ModBusDeviceObject device)
  {
    String message = "";
    boolean doIt = true;

    if (this.al.nmpClientMode)
      {
        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());

        if (!doIt)
          {
            if (ClientLoginManager.getInstance().getDeviceListEditRights()) message = this.al.bundle.getString("info.txt1149");
            else message = this.al.bundle.getString("info.txt1148");
          }
      }

    if (doIt)
      {
        // editMode must be true before the panels are built, because communicationParametersPanel
        // reads it when creating the address field.
        this.editMode = true;
        
        this.modbusDev = device;
        
        //
        // configuration dialog
        //
        this.shell = new Shell(this.parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // Unlike the add dialog, this shell takes no icon from the parent, and its title is built
        // from the device address.
        this.shell.setText("Edit " + device.getDeviceAddress());
        this.shell.setLayout(new GridLayout(1, false));
        this.shell.addDisposeListener(new DisposeListener()
        {
          @Override
          public void widgetDisposed(DisposeEvent e)
          {
            ImageCache.getImageCache().dispose("garbage_can.png", 16);
            ImageCache.getImageCache().dispose("plus.png", 16);
            ImageCache.getImageCache().dispose("ok.png", 16);
            ImageCache.getImageCache().dispose("exit.png", 16);
            ImageCache.getImageCache().dispose("touch.png", 16);
            ImageCache.getImageCache().dispose("edit.png", 16);
          }
        });
        
        Composite c;
        
        //
        // identification and communication parameters
        //
        c = createConfigurationPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        //
        // modbus registers
        //
        c = modbusRegistersPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        //
        // modbus data points
        //
        c = modbusDataPointsPanel(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        //
        // separator
        //
        Label l = new Label(this.shell, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        //
        // apply and cancel button
        //
        c = createEditActionBar(this.shell);
        c.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        
        //
        // show configuration dialog
        //
        this.shell.pack();
        this.shell.open();
      }
    else
      {
        MsgBox.displayBox(this.parentShell, SWT.ICON_WARNING | SWT.OK, this.al.bundle.getString("info.txt1150"), message);
      }
  }
  
  /**
   * Builds the Apply and Cancel buttons. Apply validates only port and unit id, then writes the
   * form and both working lists into the device and refreshes its tree nodes. The address field is
   * disabled in this mode and is not read back.
   */
  private Composite createEditActionBar(Shell parent)
  {
    Composite actions = new Composite(this.shell, SWT.NONE);
    actions.setLayout(new GridLayout(2, false));
    
    final Button btApply = new Button(actions, SWT.PUSH);
    btApply.setText("Apply");
    btApply.setImage(this.imgSave);
    btApply.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    btApply.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!isValidInteger(txtPort.getText()) || !isValidInteger(txtUnitId.getText()))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("wrongInputMessage"));
            mb.open();
          }
        else
          {
            //
            // save device definition
            //
            // -- IP address may not be changed in edit mode --
            modbusDev.setDeviceDescription(txtId.getText());
            // parseInt is reached only after isValidInteger accepted both fields, so neither call
            // throws.
            modbusDev.setPort(Integer.parseInt(txtPort.getText()));
            modbusDev.setUnitId(Integer.parseInt(txtUnitId.getText()));
            modbusDev.setModbusRtuOverTcp(btRtuOverTcp.getSelection());
            
            //
            // save autorefresh settings
            //
            modbusDev.setAutoRefresh(btAutorefresh.getSelection());
            modbusDev.setAutoRefreshInterval((int) cbAutorefreshInterval.getData("interval"));
            
            //
            // save modbusRegistersList into device object
            //
            modbusDev.clearModBusRegistersList();
            // As in the add handler, the device's lists are cleared and rebuilt from the working
            // copies, so removals and edits made in the dialog replace the device's previous
            // definitions.
            if (modbusRegistersList != null)
              {
                for (ModBusRegisters modBusRegisters : modbusRegistersList)
                  {
                    modbusDev.addModBusRegister(modBusRegisters.getModBusType(), modBusRegisters.getStartRegisterAddress(), modBusRegisters.getNumberOfRegistersToRead());
                  }
              }
            
            //
            // save modbusDataPointDefinitionList into device object 
            //
            modbusDev.clearModBusDataPointDefinitionList();
            if (modbusDataPointDefinitionList != null)
              {
                for (ModBusDataPointDefinition modBusDataPointDefinition : modbusDataPointDefinitionList)
                  {
                    ModBusDataPointDefinition dpDef =
                      modbusDev.addModBusDataPointDefinition(modBusDataPointDefinition.getType(),
                        modBusDataPointDefinition.getRegister_no(),
                        modBusDataPointDefinition.getBit_no(),
                        modBusDataPointDefinition.getName(),
                        modBusDataPointDefinition.getDescription(),
                        modBusDataPointDefinition.getValueMap(),
                        modBusDataPointDefinition.getMinValue(),
                        modBusDataPointDefinition.getMaxValue(),
                        modBusDataPointDefinition.getUnit(),
                        modBusDataPointDefinition.isTransformation(),
                        modBusDataPointDefinition.getTransformations(),
                        modBusDataPointDefinition.getAlarmConditions(),
                        modBusDataPointDefinition.getBit_no_range());
                    dpDef.setEditable(modBusDataPointDefinition.isEditable());
                    dpDef.setDoubleWord(modBusDataPointDefinition.isDoubleWord());
                    dpDef.setReal(modBusDataPointDefinition.isReal());
                    dpDef.setSigned(modBusDataPointDefinition.isSigned());
                  }
              }
            
            //
            // refresh device tree nodes
            //
            modbusDev.refreshTreeNodes(false, true);            
          }
        // The dialog closes after either branch, including the invalid-input message; the device
        // was changed and its tree nodes refreshed only in the else branch.
        shell.close();
      }
    });
    
    // Cancel writes neither the form nor the working lists into the device.
    final Button btClose = new Button(actions, SWT.PUSH);
    btClose.setText("Cancel");
    btClose.setImage(this.imgExit);
    btClose.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    btClose.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        shell.close();
      }
    });
    
    return actions;
  }

  /**
   * Stacks the identification and communication groups in one column; both read their initial
   * values from modbusDev, so it must be set before this runs.
   */
  private Composite createConfigurationPanel(Shell sh)
  {
    Composite config = new Composite(this.shell, SWT.NONE);
    config.setLayout(new GridLayout(1, true));
    Composite c;
    
    //
    // identification panel
    //
    c = identificationParametersPanel(config);
    c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    //
    // communication panel
    //
    c = communicationParametersPanel(config);
    c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    return config;
  }

  /**
   * Device ID text, prefilled from the device name; the Add and Apply handlers store its text as
   * the device description.
   */
  private Composite identificationParametersPanel(Composite parent)
  {
    GridLayout gl = new GridLayout(2, false);
    
    Group c = new Group(parent, SWT.NONE);
    c.setText("Identification");
    c.setLayout(gl);
    
    Label l = new Label(c, SWT.NONE);
    l.setText("Device ID:");
    GridData gd = new GridData();
    gd.widthHint = 150;
    this.txtId = new Text(c, SWT.BORDER);
    this.txtId.setLayoutData(gd);
    // getDeviceName() supplies the shown text, while saving goes through setDeviceDescription.
    this.txtId.setText(this.modbusDev.getDeviceName());
  
    return c;
  }
  
  /**
   * Four-column grid, so controls flow as label/field pairs, two pairs per row: address and port,
   * unit id and RTU over TCP, auto refresh and interval.
   */
  private Composite communicationParametersPanel(Composite parent)
  {
    GridLayout gl = new GridLayout(4, false);
    gl.horizontalSpacing = 15;
    
    Group c = new Group(parent, SWT.NONE);
    c.setText("Communication");
    c.setLayout(gl);
    
    Label l = new Label(c, SWT.NONE);
    l.setText(this.al.bundle.getString("ipReq.ip") + ":");
    GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    gd.widthHint = 100;
    this.txtIpAddress = new Text(c, SWT.BORDER);
    this.txtIpAddress.setLayoutData(gd);
    // In edit mode the address cannot be changed, and the Apply handler never reads this field.
    this.txtIpAddress.setEnabled(!this.editMode);
    this.txtIpAddress.setText(this.modbusDev.getDeviceAddress());
    
    l = new Label(c, SWT.NONE);
    l.setText("Port TCP/IP:");
    gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    gd.widthHint = 50;
    this.txtPort = new Text(c, SWT.BORDER);
    this.txtPort.setLayoutData(gd);
    this.txtPort.setText(Integer.toString(this.modbusDev.getPort()));
    
    l = new Label(c, SWT.NONE);
    l.setText("Unit ID:");
    gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    gd.widthHint = 50;
    this.txtUnitId = new Text(c, SWT.BORDER);
    this.txtUnitId.setLayoutData(gd);
    this.txtUnitId.setText(Integer.toString(this.modbusDev.getUnitId()));
    
    l = new Label(c, SWT.NONE);
    l.setText("RTU over TCP:");
    this.btRtuOverTcp = new Button(c, SWT.CHECK);
    this.btRtuOverTcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    this.btRtuOverTcp.setSelection(this.modbusDev.isModbusRtuOverTcp());
    
    gd = new GridData();
    gd.widthHint = 50;
    
    l = new Label(c, SWT.NONE);
    l.setText(this.al.bundle.getString("config.txt9") + ":");
    this.btAutorefresh = new Button(c, SWT.CHECK);
    this.btAutorefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    this.btAutorefresh.setSelection(this.modbusDev.getAutoRefresh());
    
    l = new Label(c, SWT.NONE);
    l.setText(this.al.bundle.getString("addNew.txt2") + " [min]:");
    String[] valuesTxt = {"5 sec", "15 sec", "30 sec", "1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "1 h", "2 h", "3 h", "4 h", "5 h", "6 h", "12 h", "24 h"};
    // negative values are seconds, positive values are minutes
    int[] valuesMin = {-5, -15, -30, 1, 5, 10, 15, 20, 30, 45, 60, 120, 180, 240, 300, 360, 720, 1440};
    // Items are the texts in valuesTxt, and index i maps to valuesMin[i]: "15 sec" at index 1
    // stores -15, "1 h" at index 10 stores 60.
    this.cbAutorefreshInterval = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
    // Initial data value, kept when the lookup below finds no matching entry.
    this.cbAutorefreshInterval.setData("interval", 30);
    this.cbAutorefreshInterval.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    this.cbAutorefreshInterval.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Stores the numeric value for the chosen index; valuesTxt and valuesMin must keep the
        // same length and order for this lookup.
        cbAutorefreshInterval.setData("interval", valuesMin[cbAutorefreshInterval.getSelectionIndex()]);
      }
    });
    
    for (int i = 0; i < valuesTxt.length; i++)
      {
        this.cbAutorefreshInterval.add(valuesTxt[i]);
      }
    
    // Selects the entry matching the device's stored interval, for example 120 selects "2 h" at
    // index 11. If the stored value is not in valuesMin, nothing is selected and the data stays
    // 30. Index 1 (-15) is used only when the lookup throws.
    try
    {
      int currentValue = this.modbusDev.getAutoRefreshInterval();
      
      boolean test = ArrayUtils.contains(valuesMin, currentValue);
      
      if (test)
        {
          int index = ArrayUtils.indexOf(valuesMin, currentValue);
          
          if (index != -1)
            {
              this.cbAutorefreshInterval.select(index);
              this.cbAutorefreshInterval.setData("interval", valuesMin[index]);
            }
          else
            {
              this.cbAutorefreshInterval.select(1);
              this.cbAutorefreshInterval.setData("interval", valuesMin[1]);
            }
        }
    }
    catch (Exception e1)
    {
      this.cbAutorefreshInterval.select(1);
      this.cbAutorefreshInterval.setData("interval", valuesMin[1]);
    }
    
    return c;
  }

  /**
   * Builds a scrollable five-column grid with one row per register block: type, start address,
   * count, an add-data-point button and a delete button. Each existing block is rebuilt as a new
   * ModBusRegisters object, so the rows change only the working list and the device is updated
   * only through Add or Apply.
   */
  private Composite modbusRegistersPanel(Composite parent)
  {
    final Group grp = new Group(parent, SWT.NONE);
    grp.setText("ModBus Registers");
    grp.setLayout(new GridLayout(1, true));
  
    // Fixed height hint of 150 pixels; taller content scrolls inside the ScrolledComposite.
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.heightHint = 150;
    
    ScrolledComposite sc = new ScrolledComposite(grp, SWT.H_SCROLL | SWT.V_SCROLL);
    sc.setLayoutData(gd);
    sc.setLayout(new FillLayout());
    
    GridLayout gl = new GridLayout(5, false);
    gl.horizontalSpacing = 10;
    final Composite c = new Composite(sc, SWT.NONE);
    c.setLayout(gl);
    
    Label l = new Label(c, SWT.NONE);
    l.setText("Type");
    l = new Label(c, SWT.NONE);
    l.setText("Start register address");
    l = new Label(c, SWT.NONE);
    l.setText("Number of register to read");
    l = new Label(c, SWT.NONE);
    l.setText("Add Data Point");
    l = new Label(c, SWT.NONE);
    l.setText("Delete");
    l = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1));
    
    // add modbus register definitions (existing ones)
    ArrayList<ModBusDeviceObject.ModBusRegisters> modbusRegistersList = modbusDev.getModBusRegistersList();
    // This local list is the device's own list; each row gets a new object built from one of its
    // entries, and addModbusRegister puts that object into the field of the same name.
    if (modbusRegistersList != null)
      {
        for (ModBusDeviceObject.ModBusRegisters modBusRegisters : modbusRegistersList)
          {
            ModBusDeviceObject.ModBusRegisters localCopyOfModbusRegister =
              this.modbusDev.new ModBusRegisters(modBusRegisters.getModBusType(), modBusRegisters.getStartRegisterAddress(), modBusRegisters.getNumberOfRegistersToRead());
            addModbusRegister(c, localCopyOfModbusRegister);
          }
      }
    
    // The content is packed before setContent so the scrolled area knows its size; later row
    // additions and deletions pack it again.
    c.pack();
    sc.setContent(c);
    
    l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    
    final Button btAdd = new Button(grp, SWT.PUSH);
    btAdd.setImage(this.imgAdd);
    btAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.BEGINNING, true, false));
    btAdd.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // A new block uses the default constructor's values, which become the row's initial texts;
        // it joins the working list immediately, before any input.
        addModbusRegister(c, modbusDev.new ModBusRegisters());
        c.layout();
        c.pack();
      }
    });
    
    return grp;
  }
    
  /**
   * Appends one row of five controls to grid c and adds the block to modbusRegistersList. The
   * row's listeners write straight into the given block, so the working list always holds the
   * row's last valid input. The parent of c must be the ScrolledComposite, because the last lines
   * cast it.
   */
  private void addModbusRegister(final Composite c, final ModBusRegisters modBusRegisters)
  {
    if (this.modbusRegistersList == null) this.modbusRegistersList = new ArrayList<ModBusRegisters>();
    
    // Items are added in ModBusType.values() order, so the selection index maps directly to the
    // enum constant when the type is stored.
    final Combo cbType = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
    cbType.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        modBusRegisters.setModBusType(ModBusType.values()[cbType.getSelectionIndex()]);
      }
    });
    
    for (ModBusType modBusType : ModBusType.values())
    {
      cbType.add(modBusType.name());
    }
    
    // Preselects the entry for the block's current type. If the type is not among the values,
    // nothing is selected; index 0 is chosen only when the lookup throws.
    try
    {
      boolean test = ArrayUtils.contains(ModBusType.values(), modBusRegisters.getModBusType());
      
      if (test)
        {
          int index = ArrayUtils.indexOf(ModBusType.values(), modBusRegisters.getModBusType());
          
          if (index != -1) cbType.select(index);
          else cbType.select(0);
        }
    }
    catch (Exception e1)
    {
      // take first one
      cbType.select(0);
    }
    
    GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
    gd.widthHint = 50;
    final Text txtStartRegister = new Text(c, SWT.BORDER);
    txtStartRegister.setText(Integer.toString(modBusRegisters.getStartRegisterAddress()));
    txtStartRegister.setLayoutData(gd);
    // The listener is attached after setText, so prefilling does not trigger it. On each
    // keystroke, text that does not parse (the empty text while retyping, or "-") or a negative
    // value shows an error, and the block keeps its previous start.
    txtStartRegister.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        try
        {
          int start = Integer.parseInt(txtStartRegister.getText());
          
          if (start < 0)
            {
              MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
              mb.setText(al.bundle.getString("global.error"));
              mb.setMessage(al.bundle.getString("wrongInputMessage") + " (>= 0)");
              mb.open();
            }
          else
            {
              modBusRegisters.setStartRegisterAddress(start);
            }
        }
        catch (Exception e2)
        {
          MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
          mb.setText(al.bundle.getString("global.error"));
          mb.setMessage(al.bundle.getString("wrongInputMessage") + " (>= 0)");
          mb.open();
        }
      }
    });
    
    gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
    gd.widthHint = 50;
    final Text txtNumberOfRegistersToRead = new Text(c, SWT.BORDER);
    txtNumberOfRegistersToRead.setText(Integer.toString(modBusRegisters.getNumberOfRegistersToRead()));
    txtNumberOfRegistersToRead.setLayoutData(gd);
    // Accepts 1 to 120 registers; for example 125 or an empty field shows the min/max message, and
    // the block keeps its previous count.
    txtNumberOfRegistersToRead.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        try
        {
          int length = Integer.parseInt(txtNumberOfRegistersToRead.getText());
          
          if (length < 1 || length > 120)
            {
              MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
              mb.setText(al.bundle.getString("global.error"));
              mb.setMessage(al.bundle.getString("wrongInputMessage") + " (min = " + 1 + ", max = " + 120 + ")");
              mb.open();
            }
          else
            {
              modBusRegisters.setNumberOfRegistersToRead(length);
            }
        }
        catch (Exception e2)
        {
          MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
          mb.setText(al.bundle.getString("global.error"));
          mb.setMessage(al.bundle.getString("wrongInputMessage") + " (min = " + 1 + ", max = " + 120 + ")");
          mb.open();
        }
      }
    });
    
    final Button btAddDp = new Button(c, SWT.PUSH);
    btAddDp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
    btAddDp.setImage(this.imgAddDp);
    // Opens the data point dialog for a new definition of the row's selected type;
    // HOLDING_REGISTER and COIL_STATUS points start writable. The call blocks until that dialog
    // closes, and only its Save adds the point to the data point list.
    btAddDp.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // add modbus data point definition
        ModBusDataPointDefinition modBusDataPointDefinition = modbusDev.new ModBusDataPointDefinition();
        modBusDataPointDefinition.setType(ModBusType.values()[cbType.getSelectionIndex()]);
        modBusDataPointDefinition.setEditable((modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER) || (modBusDataPointDefinition.getType() == ModBusType.COIL_STATUS));
        defineModbusDataPoint(modBusDataPointDefinition, false);
      }
    });
    
    final Button btDelete = new Button(c, SWT.PUSH);
    btDelete.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
    btDelete.setImage(this.imgDel);
    // Disposes the row's five controls and drops the block from the working list; the list becomes
    // null when it empties. Data points already defined on that block stay in their own list.
    btDelete.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        cbType.dispose();
        txtStartRegister.dispose();
        txtNumberOfRegistersToRead.dispose();
        btAddDp.dispose();
        btDelete.dispose();
        
        modbusRegistersList.remove(modBusRegisters);
        if (modbusRegistersList.size() == 0) modbusRegistersList = null;
        
        c.layout();
        c.pack();
      }
    });
    
    // The block joins the working list once per row; the delete handler later removes this same
    // object.
    this.modbusRegistersList.add(modBusRegisters);
    
    // Packs the grid and the whole dialog, then scrolls so the new row's delete button is in view.
    c.pack();
    ((ScrolledComposite) c.getParent()).getShell().pack();
    ((ScrolledComposite) c.getParent()).showControl(btDelete);
  }
  
  /**
   * Opens a modal dialog for one data point and blocks in a local event loop until it closes. The
   * rows shown depend on the type: register types get bit, word-format and scaling fields, and
   * HOLDING_REGISTER and COIL_STATUS get a read-only box. With editMode true the given object is
   * changed in place and the register, bit and double-word fields are locked; otherwise Save
   * validates the point and appends it to the data point list.
   */
  public void defineModbusDataPoint(final ModBusDataPointDefinition modBusDataPointDefinition, boolean editMode)
  {
    final Shell sh = new Shell(this.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    sh.setImage(this.shell.getImage());
    sh.setText("ModBus Data Point");
    sh.setLayout(new GridLayout(2, true));
    // The dialog opens at the mouse pointer position instead of being centered on its owner.
    sh.setLocation(sh.getDisplay().getCursorLocation());
    
    Label l = new Label(sh, SWT.NONE);
    l.setText("Register no");
    
    // Five columns: register number, ".", bit number, ":", bit count. For types other than
    // INPUT_REGISTER and HOLDING_REGISTER, the number field spans three columns and the other four
    // controls are excluded from the layout.
    GridLayout glRegister = new GridLayout(5, false);
    glRegister.marginWidth = 0;
    glRegister.marginTop = 0;
    glRegister.marginRight = 0;
    glRegister.marginLeft = 0;
    glRegister.marginHeight = 0;
    glRegister.marginBottom = 0;
    GridData gdRegister = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gdRegister.widthHint = 150;
    Composite cRegister = new Composite(sh, SWT.NONE);
    cRegister.setLayout(glRegister);
    cRegister.setLayoutData(gdRegister);
    
    // The register field spans one column for register types and three otherwise, matching the
    // four controls excluded below.
    GridData gd = new GridData(SWT.FILL, SWT.CENTER,
                               true, false, (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? 1 : 3), 1);
    final Text txtRegisterNo = new Text(cRegister, SWT.BORDER);
    txtRegisterNo.setLayoutData(gd);
    // -1 means no register number yet and shows as an empty field, which Save then refuses as not
    // an integer.
    txtRegisterNo.setText(modBusDataPointDefinition.getRegister_no() != -1 ? Integer.toString(modBusDataPointDefinition.getRegister_no()) : "");
    txtRegisterNo.setEnabled(!editMode);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.exclude = (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? false : true);
    l = new Label(cRegister, SWT.NONE);
    l.setText(".");
    l.setLayoutData(gd);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.exclude = (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? false : true);
    // Item 0 is blank for no bit, and items 1 to 16 are bits 0 to 15, so index = bit + 1; for
    // example bit 3 is index 4, and the stored -255 selects the blank item.
    final Combo cbRegisterBitNo = new Combo(cRegister, SWT.BORDER | SWT.READ_ONLY);
    cbRegisterBitNo.setLayoutData(gd);
    cbRegisterBitNo.add("");
    for (int i = 0; i <= 15; i++)
      {
         cbRegisterBitNo.add(Integer.toString(i));
      }
    cbRegisterBitNo.select(modBusDataPointDefinition.getBit_no() == -255 ? 0 : modBusDataPointDefinition.getBit_no()+1);
    cbRegisterBitNo.setEnabled(!editMode);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.exclude = (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? false : true);
    l = new Label(cRegister, SWT.NONE);
    l.setText(":");
    l.setLayoutData(gd);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.exclude = (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? false : true);
    final Combo cbRegisterBitsNo = new Combo(cRegister, SWT.BORDER | SWT.READ_ONLY);
    cbRegisterBitsNo.setLayoutData(gd);
    cbRegisterBitsNo.add("");
    for (int i = 0; i <= 15; i++)
      {
        cbRegisterBitsNo.add(Integer.toString(i));
      }
    // Same index scheme as the bit combo: the blank item for -255, otherwise the bit count + 1.
    cbRegisterBitsNo.select(modBusDataPointDefinition.getBit_no_range() == -255 ? 0 : modBusDataPointDefinition.getBit_no_range()+1);
    // The bit count can be chosen only once a bit is picked, and never in edit mode.
    cbRegisterBitsNo.setEnabled(!editMode && cbRegisterBitNo.getSelectionIndex() > 0);
    
    // One-element arrays let the anonymous listeners reach controls that exist only for some
    // types; an entry left null means that control was not created for this type.
    final Button[] btDoubleWord = new Button[] {null};
    final Button[] btRealValue = new Button[] {null};
    final Button[] btSignedValue = new Button[] {null};
    // Word-format checkboxes for register types only. Double-Word is locked in edit mode, like the
    // register and bit fields; the register coverage check that depends on it runs only when
    // adding.
    if (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER)
      {
        l = new Label(sh, SWT.NONE);
        l.setText("Double-Word");
        gd = new GridData();
        btDoubleWord[0] = new Button(sh, SWT.CHECK);
        btDoubleWord[0].setLayoutData(gd);
        btDoubleWord[0].setSelection(modBusDataPointDefinition.isDoubleWord());
        btDoubleWord[0].setEnabled(!editMode);
        
        l = new Label(sh, SWT.NONE);
        l.setText("Treat as REAL");
        gd = new GridData();
        btRealValue[0] = new Button(sh, SWT.CHECK);
        btRealValue[0].setLayoutData(gd);
        btRealValue[0].setSelection(modBusDataPointDefinition.isReal());
        
        l = new Label(sh, SWT.NONE);
        l.setText("Signed value");
        gd = new GridData();
        btSignedValue[0] = new Button(sh, SWT.CHECK);
        btSignedValue[0].setLayoutData(gd);
        btSignedValue[0].setSelection(modBusDataPointDefinition.isSigned());
      }
    
    l = new Label(sh, SWT.NONE);
    l.setText("Name");
    gd = new GridData();
    gd.widthHint = 150;
    final Text txtName = new Text(sh, SWT.BORDER);
    txtName.setLayoutData(gd);
    txtName.setText(modBusDataPointDefinition.getName() != null ? modBusDataPointDefinition.getName() : "");
    
    l = new Label(sh, SWT.NONE);
    l.setText("Description");
    gd = new GridData();
    gd.widthHint = 150;
    final Text txtDescription = new Text(sh, SWT.BORDER);
    txtDescription.setLayoutData(gd);
    txtDescription.setText(modBusDataPointDefinition.getDescription() != null ? modBusDataPointDefinition.getDescription() : "");
    
    final Button[] btReadOnly = new Button[] {null};
    // Shown only for writable types; the box is ticked when isEditable() is false, and Save stores
    // the inverse.
    if (modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER || modBusDataPointDefinition.getType() == ModBusType.COIL_STATUS)
      {
        l = new Label(sh, SWT.NONE);
        l.setText("Read-Only");
        gd = new GridData();
        btReadOnly[0] = new Button(sh, SWT.CHECK);
        btReadOnly[0].setLayoutData(gd);
        btReadOnly[0].setSelection(!modBusDataPointDefinition.isEditable());
      }
    
    l = new Label(sh, SWT.NONE);
    l.setText("Value map");
    final Button btValueMapDef = new Button(sh, SWT.PUSH);
    btValueMapDef.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btValueMapDef.setText("SET VALUE MAP");
    // The value map dialog uses 0/1 values for coil and input status points, and for register
    // points only when a bit is selected, passed here as the second argument.
    btValueMapDef.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        valueMapDefinition(modBusDataPointDefinition,
                           (((modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER)
                               && cbRegisterBitNo.getSelectionIndex() != 0)));
      }
    });

    final Label[] lblMinVal = new Label[] {null};
    final Text[] txtMinVal = new Text[] {null};
    final Label[] lblMaxVal = new Label[] {null};
    final Text[] txtMaxVal = new Text[] {null};
    final Label[] lblUnit = new Label[] {null};
    final Text[] txtUnit = new Text[] {null};
    
    final Label[] lblTransformation = new Label[] {null};
    final Composite[] cTransformation = new Composite[] {null};
    final Button[] btTransformation = new Button[] {null};
    final Combo[] cbTransformationOperation = new Combo[] {null};
    final Text[] txtTransformationValue = new Text[] {null};
    
    // Min, max, unit and transformation rows exist only for register types. They start hidden and
    // excluded from the layout when a bit is selected, and the bit combo's listener below toggles
    // them later.
    if (modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER)
      {
        gd = new GridData();
        lblMinVal[0] = new Label(sh, SWT.NONE);
        lblMinVal[0].setText("Min value");
        lblMinVal[0].setLayoutData(gd);
        lblMinVal[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        gd.widthHint = 150;
        txtMinVal[0] = new Text(sh, SWT.BORDER);
        txtMinVal[0].setLayoutData(gd);
        // -255 shows as an empty field; stored doubles appear in Double.toString form, for example
        // "10.0".
        txtMinVal[0].setText(modBusDataPointDefinition.getMinValue() != -255 ? Double.toString(modBusDataPointDefinition.getMinValue()) : "");
        txtMinVal[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        lblMaxVal[0] = new Label(sh, SWT.NONE);
        lblMaxVal[0].setText("Max value");
        lblMaxVal[0].setLayoutData(gd);
        lblMaxVal[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        gd.widthHint = 150;
        txtMaxVal[0] = new Text(sh, SWT.BORDER);
        txtMaxVal[0].setLayoutData(gd);
        txtMaxVal[0].setText(modBusDataPointDefinition.getMaxValue() != -255 ? Double.toString(modBusDataPointDefinition.getMaxValue()) : "");
        txtMaxVal[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        lblUnit[0] = new Label(sh, SWT.NONE);
        lblUnit[0].setText("Unit");
        lblUnit[0].setLayoutData(gd);
        lblUnit[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        gd.widthHint = 150;
        txtUnit[0] = new Text(sh, SWT.BORDER);
        txtUnit[0].setLayoutData(gd);
        txtUnit[0].setText(modBusDataPointDefinition.getUnit() != null ? modBusDataPointDefinition.getUnit() : "");
        txtUnit[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        gd = new GridData();
        lblTransformation[0] = new Label(sh, SWT.NONE);
        lblTransformation[0].setText("Transformation");
        lblTransformation[0].setLayoutData(gd);
        lblTransformation[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        // Holds the transformation checkbox, operator combo and operand field in one row, with no
        // margins so it lines up with the other fields.
        GridLayout glTransformation = new GridLayout(3, false);
        glTransformation.marginWidth = 0;
        glTransformation.marginTop = 0;
        glTransformation.marginRight = 0;
        glTransformation.marginLeft = 0;
        glTransformation.marginHeight = 0;
        glTransformation.marginBottom = 0;
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        cTransformation[0] = new Composite(sh, SWT.NONE);
        cTransformation[0].setLayout(glTransformation);
        cTransformation[0].setLayoutData(gd);
        cTransformation[0].setVisible((cbRegisterBitNo == null || cbRegisterBitNo.getSelectionIndex() == 0));
        gd.exclude = cbRegisterBitNo != null && (cbRegisterBitNo.getSelectionIndex() != 0);
        
        btTransformation[0] = new Button(cTransformation[0], SWT.CHECK);
        btTransformation[0].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        btTransformation[0].setSelection(modBusDataPointDefinition.isTransformation());
        
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        cbTransformationOperation[0] = new Combo(cTransformation[0], SWT.BORDER | SWT.READ_ONLY);
        // Operator items must stay in ValueTranformationOperationType ordinal order: Save maps the
        // index through values() and the prefill below uses ordinal().
        cbTransformationOperation[0].add("/");
        cbTransformationOperation[0].add("*");
        cbTransformationOperation[0].add("+");
        cbTransformationOperation[0].add("-");
        // Prefilled only when the checkbox is ticked and exactly one operation is stored;
        // otherwise "/" and an empty operand are shown.
        cbTransformationOperation[0].select(btTransformation[0].getSelection() && modBusDataPointDefinition.getTransformations() != null && modBusDataPointDefinition.getTransformations().size() == 1 ? modBusDataPointDefinition.getTransformations().get(0).getOperation().ordinal() : 0);
        cbTransformationOperation[0].setEnabled(btTransformation[0].getSelection());
        cbTransformationOperation[0].setLayoutData(gd);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        txtTransformationValue[0] = new Text(cTransformation[0], SWT.BORDER);
        txtTransformationValue[0].setEnabled(btTransformation[0].getSelection());
        txtTransformationValue[0].setLayoutData(gd);
        txtTransformationValue[0].setText(btTransformation[0].getSelection() && modBusDataPointDefinition.getTransformations() != null && modBusDataPointDefinition.getTransformations().size() == 1 ? modBusDataPointDefinition.getTransformations().get(0).getValue()+"" : "");
        // Checks the operand on each keystroke: text that is not a number shows the input error,
        // and 0 with "/" (index 0) shows DIV/0!. The text stays in the field either way.
        txtTransformationValue[0].addModifyListener(new ModifyListener()
        {
          @Override
          public void modifyText(ModifyEvent e)
          {
            try
            {
              double val = Double.parseDouble(txtTransformationValue[0].getText());
              
              if (val == 0 && cbTransformationOperation[0].getSelectionIndex() == 0)
                {
                  MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                  mb.setText(al.bundle.getString("global.error"));
                  mb.setMessage("DIV/0!");
                  mb.open();
                }
            }
            catch (Exception e1)
            {
              MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
              mb.setText(al.bundle.getString("global.error"));
              mb.setMessage(al.bundle.getString("wrongInputMessage"));
              mb.open();
            }
          }
        });
        // Operator and operand can be edited only while the checkbox is ticked.
        btTransformation[0].addSelectionListener(new SelectionAdapter()
        {
          @Override
          public void widgetSelected(SelectionEvent e)
          {
            cbTransformationOperation[0].setEnabled(btTransformation[0].getSelection());
            txtTransformationValue[0].setEnabled(btTransformation[0].getSelection());
          }
        });
     }
    
    l = new Label(sh, SWT.NONE);
    l.setText("Alarm conditions");
    final Button btAlarmConditionsDef = new Button(sh, SWT.PUSH);
    btAlarmConditionsDef.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btAlarmConditionsDef.setText("SET CONDITIONS");
    // Opens the alarm conditions dialog, which stores its result on the point only from its own
    // Save button.
    btAlarmConditionsDef.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        alarmConditionsDefinition(modBusDataPointDefinition);
      }
    });
    
    // Re-applies the rule used at creation: the bit count is enabled only with a bit picked, and
    // the scaling rows are hidden and excluded while a bit is picked. The null checks cover types
    // where those rows were never built, and layout plus pack resize the dialog to the rows now
    // shown.
    cbRegisterBitNo.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        cbRegisterBitsNo.setEnabled(!editMode && cbRegisterBitNo.getSelectionIndex() > 0);
        
        if (lblMinVal[0] != null)
          {
            ((GridData) lblMinVal[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            lblMinVal[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (txtMinVal[0] != null)
          {
            ((GridData) txtMinVal[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            txtMinVal[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (lblMaxVal[0] != null)
          {
            ((GridData) lblMaxVal[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            lblMaxVal[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (txtMaxVal[0] != null)
          {
            ((GridData) txtMaxVal[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            txtMaxVal[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (lblUnit[0] != null)
          {
            ((GridData) lblUnit[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            lblUnit[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (txtUnit[0] != null)
          {
            ((GridData) txtUnit[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            txtUnit[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (lblTransformation[0] != null)
          {
            ((GridData) lblTransformation[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            lblTransformation[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        if (cTransformation[0] != null)
          {
            ((GridData) cTransformation[0].getLayoutData()).exclude = cbRegisterBitNo.getSelectionIndex() != 0;
            cTransformation[0].setVisible((cbRegisterBitNo.getSelectionIndex() == 0));
          }
        
        sh.layout();
        sh.pack();
      }
    });

    // separator
    l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

    // Checks in order that the register number is an integer, min and max are empty or numbers,
    // the operand is a number when the transformation is enabled, and the name is not blank. Only
    // then are values written into the definition object.
    final Button btAdd = new Button(sh, SWT.PUSH);
    btAdd.setText("Save");
    btAdd.setImage(this.imgSave);
    btAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btAdd.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!isValidInteger(txtRegisterNo.getText()) ||
            (txtMinVal[0] != null && !isValidNumber(txtMinVal[0].getText(), true)) ||
            (txtMaxVal[0] != null && !isValidNumber(txtMaxVal[0].getText(), true)) ||
            (btTransformation[0] != null && btTransformation[0].getSelection() && !isValidNumber(txtTransformationValue[0].getText(), false)))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("wrongInputMessage"));
            mb.open();
          }
        else if (txtName.getText().replaceAll(" ", "").equals(""))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage("Name cannot be empty");
            mb.open();
          }
        else
          {
            // Bit fields convert back from the combo index: index 0 gives -255, index n gives n -
            // 1.
            modBusDataPointDefinition.setRegister_no(Integer.parseInt(txtRegisterNo.getText()));
            modBusDataPointDefinition.setBit_no(cbRegisterBitNo != null ? (cbRegisterBitNo.getSelectionIndex() == 0 ? -255 : cbRegisterBitNo.getSelectionIndex()-1) : -255);
            modBusDataPointDefinition.setBit_no_range(cbRegisterBitsNo != null ? (cbRegisterBitsNo.getSelectionIndex() == 0 ? -255 : cbRegisterBitsNo.getSelectionIndex()-1) : -255);
            modBusDataPointDefinition.setName(txtName.getText());
            // A description made only of spaces is stored as null, not as text.
            modBusDataPointDefinition.setDescription((txtDescription.getText().replaceAll(" ", "").equals("") ? null : txtDescription.getText()));
            
            if (btDoubleWord[0] != null) modBusDataPointDefinition.setDoubleWord(btDoubleWord[0].getSelection());
            if (btRealValue[0] != null) modBusDataPointDefinition.setReal(btRealValue[0].getSelection());
            if (btSignedValue[0] != null && btSignedValue[0].isEnabled()) modBusDataPointDefinition.setSigned(btSignedValue[0].getSelection());
            
            if (btReadOnly[0] != null) modBusDataPointDefinition.setEditable(!btReadOnly[0].getSelection());
            
            if ((modBusDataPointDefinition.getType() == ModBusType.INPUT_REGISTER || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER))
              {
                // An empty min or max field leaves the stored value as it was rather than clearing
                // it.
                if (txtMinVal[0] != null && !txtMinVal[0].getText().replaceAll(" ", "").equals(""))
                  modBusDataPointDefinition.setMinValue(txtMinVal[0].getText().replaceAll(" ", "").equals("") ? 0 : Double.parseDouble(txtMinVal[0].getText()));
                if (txtMaxVal[0] != null && !txtMaxVal[0].getText().replaceAll(" ", "").equals(""))
                  modBusDataPointDefinition.setMaxValue(txtMaxVal[0].getText().replaceAll(" ", "").equals("") ? 0 : Double.parseDouble(txtMaxVal[0].getText()));
                if (txtUnit[0] != null) modBusDataPointDefinition.setUnit(txtUnit[0].getText());
              }
            
            // The transformation flag is always saved. An operation is added only when the
            // checkbox is ticked; the value field was then validated as a number above.
            if (btTransformation[0] != null)
              {
                modBusDataPointDefinition.setTransformation(btTransformation[0].getSelection());
                if (btTransformation[0].getSelection())
                  {
                    modBusDataPointDefinition.addTransformationOperation(ValueTranformationOperationType.values()[cbTransformationOperation[0].getSelectionIndex()],
                                                                         Double.parseDouble(txtTransformationValue[0].getText()));
                  }
              }
            
            // The written values are checked only now: the point must lie inside a polled block of
            // its type and must not repeat an existing register, bit and type. On failure the
            // dialog stays open for correction, with the object already changed but not added.
            if (!editMode)
              {
                if (!isRegisterPolled(modBusDataPointDefinition))
                  {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage("Register with given number is not in range of defined register to be polled.");
                    mb.open();
                  }
                else if (isDataPointDefined(modBusDataPointDefinition))
                  {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage("Already defined for register no " + modBusDataPointDefinition.getRegister_no() + (modBusDataPointDefinition.getBit_no() != -255 ? "." + modBusDataPointDefinition.getBit_no() : ""));
                    mb.open();
                  }
                else
                  {
                    addModbusDataPointDefinition(modBusDataPointDefinition);
                    // Scrolls the virtual table to the new last row, which lets SetData fill it.
                    tableDataPoints.showItem(tableDataPoints.getItem(tableDataPoints.getItemCount()-1));
                    sh.close();
                  }
              }
            else
              {
                // In edit mode the object was changed in place, so no coverage or duplicate check
                // runs and the dialog simply closes.
                sh.close();
              }
          }
      }
    });
    
    final Button btCancel = new Button(sh, SWT.PUSH);
    btCancel.setText("Cancel");
    btCancel.setImage(this.imgExit);
    btCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btCancel.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        sh.close();
      }
    });
    
    sh.pack();
    sh.open();
    
    // Local event loop: the method returns only once this dialog is disposed, which lets the Edit
    // menu handler refresh its row right after the call.
    while (!sh.isDisposed())
      {
        if (!sh.getDisplay().readAndDispatch()) sh.getDisplay().sleep();
      }
  }
  
  /**
   * Opens the value map dialog on a copy of the point's map; rows and newValueMap change together,
   * and only Save assigns the copy to the point. The method returns as soon as the dialog opens.
   * It replaces the shared valueMapTable, txtValue and btSet fields, which
   * addValueMapDefinitionEntry and its listeners use.
   */
  private void valueMapDefinition(final ModBusDataPointDefinition modBusDataPointDefinition, final boolean singleBitMode)
  {
    LinkedHashMap<Integer, String> currentValueMap = modBusDataPointDefinition.getValueMap();
    // Copying into a new LinkedHashMap keeps the existing insertion order, so rows appear in the
    // order the values were added.
    final LinkedHashMap<Integer, String> newValueMap = (currentValueMap == null ? new LinkedHashMap<Integer, String>() : new LinkedHashMap<Integer, String>(currentValueMap));
    
    // Boolean maps have only the keys 0 and 1, entered through a combo; every other map takes any
    // integer typed as text.
    final boolean booleanType = (modBusDataPointDefinition.getType() == ModBusType.COIL_STATUS || modBusDataPointDefinition.getType() == ModBusType.INPUT_STATUS || singleBitMode);
    
    final Shell sh = new Shell(this.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    sh.setImage(this.shell.getImage());
    sh.setText("Value map definition");
    sh.setLayout(new GridLayout(2, true));
    sh.setLocation(sh.getDisplay().getCursorLocation());
    
    GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
    gd.heightHint = 150;
    this.valueMapTable = new Table(sh, SWT.BORDER | SWT.FULL_SELECTION);
    this.valueMapTable.setLinesVisible(true);
    this.valueMapTable.setHeaderVisible(true);
    this.valueMapTable.setLayoutData(gd);
    
    TableColumn tc = null;
    for (String header : new String[] {"Value", "Description", "Edit", "Delete"})
      {
        tc = new TableColumn(this.valueMapTable, SWT.NONE);
        tc.setText(header);
        tc.pack();
      }
    
    // Existing entries are listed with the booleanType flag, so restored rows open in Edit as
    // TRUE/FALSE choices in boolean maps and as free text otherwise.
    for (int key : newValueMap.keySet())
      {
        addValueMapDefinitionEntry(newValueMap, key, newValueMap.get(key), booleanType);
      }
    
    Composite c = new Composite(sh, SWT.NONE);
    c.setLayout(new GridLayout(6, false));
    c.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2);
    Label l = new Label(c, SWT.NONE);
    l.setText("Value");
    l.setLayoutData(gd);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2);
    gd.widthHint = 40;
    // The value input's widget class depends on booleanType; the handlers below cast it by the
    // same test.
    this.txtValue = booleanType ? new Combo(c, SWT.BORDER | SWT.READ_ONLY) : new Text(c, SWT.BORDER);
    this.txtValue.setLayoutData(gd);
    if (booleanType)
      {
        ((Combo) this.txtValue).add("0");
        ((Combo) this.txtValue).add("1");
        ((Combo) this.txtValue).select(0);
        ((Combo) this.txtValue).addSelectionListener(new SelectionAdapter()
        {
          @Override
          public void widgetSelected(SelectionEvent e)
          {
            // Choosing value 0 or 1 preselects FALSE or TRUE as its description, by matching
            // index.
            cbBoolean.select(((Combo) txtValue).getSelectionIndex());
          }
        });
      }
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2);
    l = new Label(c, SWT.NONE);
    l.setText("Description");
    l.setLayoutData(gd);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    this.btString = new Button(c, SWT.RADIO);
    this.btString.setLayoutData(gd);
    this.btString.setSelection(!booleanType);
    
    gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
    gd.widthHint = 150;
    this.txtString = new Text(c, SWT.BORDER);
    this.txtString.setLayoutData(gd);
    this.txtString.setEnabled(!booleanType);
    
    gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2);
    this.btSet = new Button(c, SWT.PUSH);
    this.btSet.setImage(this.imgAdd);
    this.btSet.setLayoutData(gd);
    // The dialog starts in add mode with no row under edit.
    this.btSet.setData("MODE", "ADD");
    this.btSet.setData("TI", null);
    
    gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
    this.btBoolean = new Button(c, SWT.RADIO);
    this.btBoolean.setLayoutData(gd);
    this.btBoolean.setSelection(booleanType);
    
    gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
    this.cbBoolean = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
    this.cbBoolean.setLayoutData(gd);
    this.cbBoolean.add("FALSE");
    this.cbBoolean.add("TRUE");
    this.cbBoolean.select(0);
    this.cbBoolean.setEnabled(booleanType);
    
    // The radio buttons decide whether the description comes from free text or from the FALSE/TRUE
    // combo, enabling only that input.
    this.btString.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        txtString.setEnabled(true);
        cbBoolean.setEnabled(false);
      }
    });
    
    this.btBoolean.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        txtString.setEnabled(false);
        cbBoolean.setEnabled(true);
      }
    });
    
    // Validates the input, then either updates the row held in "TI" or appends a new row; both
    // paths then put the value and description into newValueMap and reset the inputs. MODE "EDIT"
    // with no stored row is handled as an add.
    this.btSet.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        //
        // "ADD" or "EDIT" mode?
        //
        boolean editMode = (((String)btSet.getData("MODE")).equals("EDIT") && btSet.getData("TI") != null);
        
        // The value must be a whole number, as it is converted with Integer.parseInt. The
        // duplicate-key check applies only when adding, because in EDIT mode the value field is
        // disabled and the key cannot change.
        if (!isValidInteger(booleanType ? ((Combo) txtValue).getText() : ((Text) txtValue).getText()))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("wrongInputMessage"));
            mb.open();
          }
        else if (!editMode && newValueMap.containsKey(Integer.parseInt(booleanType ? ((Combo) txtValue).getText() : ((Text) txtValue).getText())))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage("Map for value already exist");
            mb.open();
          }
        else if (btString.getSelection() && txtString.getText().replaceAll(" ", "").equals(""))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage("Value description can not be empty");
            mb.open();
          }
        else
          {
            // In edit mode the existing row is rewritten, and the button returns to add mode
            // afterwards.
            if (editMode)
              {
                TableItem ti = (TableItem)btSet.getData("TI");
                
                // update text
                ti.setText(0, booleanType ? ((Combo) txtValue).getText() : ((Text) txtValue).getText());
                ti.setText(1, (btString.getSelection() ? txtString.getText() : cbBoolean.getText()));
                
                // update user data
                ti.setData("BOOLEAN", btBoolean.getSelection());
                
                // go back to "ADD" mode
                btSet.setImage(imgAdd);
                btSet.setData("MODE", "ADD");
                btSet.setData("TI", null);
              }
            else
              {
                addValueMapDefinitionEntry(newValueMap,
                                           Integer.parseInt(booleanType ? ((Combo) txtValue).getText() : ((Text) txtValue).getText()),
                                           (btString.getSelection() ? txtString.getText() : cbBoolean.getText()),
                                           btBoolean.getSelection());
              }
            
            // In edit mode put overwrites the entry, since the disabled value field kept the key;
            // in add mode the duplicate check above ensures a new key. For example, editing key 2
            // from "Off" to "Standby" replaces only that entry's text.
            newValueMap.put((Integer.parseInt(booleanType ? ((Combo) txtValue).getText() : ((Text) txtValue).getText())),
                            (btString.getSelection() ? txtString.getText() : cbBoolean.getText()));
            
            // Resets the inputs for the next entry and re-enables the value field that an Edit
            // click had locked.
            if (booleanType)
              {
                ((Combo) txtValue).select(0);
                ((Combo) txtValue).setEnabled(true);
              }
            else
              {
                ((Text) txtValue).setText("");
                ((Text) txtValue).setEnabled(true);
              }
            
            btString.setSelection(!booleanType);
            txtString.setEnabled(!booleanType);
            txtString.setText("");
            btBoolean.setSelection(booleanType);
            cbBoolean.setEnabled(booleanType);
            cbBoolean.select(0);
          }
      }
    });
    
    // separator
    l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
 
    final Button btSave = new Button(sh, SWT.PUSH);
    btSave.setText("Save");
    btSave.setImage(this.imgSave);
    btSave.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btSave.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The only place the working copy reaches the point; nothing is assigned before this.
        modBusDataPointDefinition.setValueMap(newValueMap);
          
        sh.close();
      }
    });
    
    final Button btCancel = new Button(sh, SWT.PUSH);
    btCancel.setText("Cancel");
    btCancel.setImage(this.imgExit);
    btCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btCancel.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Clears only the working copy; the point keeps its previous map.
        newValueMap.clear();
        sh.close();
      }
    });
    
    sh.pack();
    sh.open();
  }
  
  /**
   * Adds one row to the current valueMapTable, with Edit and Delete buttons placed in columns 2
   * and 3 by TableEditors. The "BOOLEAN" row data records whether the description was a TRUE/FALSE
   * choice, which the Edit button uses to restore the right input.
   */
  private void addValueMapDefinitionEntry(LinkedHashMap<Integer, String> newValueMap, final int value, String description, final boolean booleanValue)
  {
    // TableItem
    final TableItem ti = new TableItem(valueMapTable, SWT.NONE);
    ti.setText(0, Integer.toString(value));
    ti.setText(1, description);
    ti.setData("BOOLEAN", booleanValue);
    
    // edit button
    final Button btEdit = new Button(valueMapTable, SWT.PUSH | SWT.SINGLE);
    // The buttons are children of the table itself, as TableEditor needs, and are sized to their
    // icon before placement.
    btEdit.setImage(this.imgEdit);
    btEdit.pack();
    btEdit.setBackground(btEdit.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    
    final TableEditor editorEdit = new TableEditor(valueMapTable);
    editorEdit.grabHorizontal = true;
    editorEdit.grabVertical = true;
    editorEdit.setEditor(btEdit, ti, 2);
    editorEdit.layout();
 
    // edit button listener
    btEdit.addSelectionListener(new SelectionAdapter()
    {
      // Loads the row into the input area, locks the value field so the key cannot change, and
      // switches btSet to EDIT mode with this row.
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        //
        // set value
        //
        if (txtValue instanceof Combo)
          {
            ((Combo) txtValue).setText(ti.getText(0));
            ((Combo) txtValue).setEnabled(false);
          }
        else
          {
            ((Text) txtValue).setText(ti.getText(0));
            ((Text) txtValue).setEnabled(false);
          }
        
        //
        // set description
        //
        if ((boolean)ti.getData("BOOLEAN"))
          {
            btString.setSelection(false);
            txtString.setText("");
            txtString.setEnabled(false);
            
            btBoolean.setSelection(true);
            cbBoolean.setEnabled(true);
            // On the read-only FALSE/TRUE combo, this selects the item matching the row's
            // description text.
            cbBoolean.setText(ti.getText(1));
          }
        else
          {
            btString.setSelection(true);
            txtString.setText(ti.getText(1));
            txtString.setEnabled(true);
            
            btBoolean.setSelection(false);
            cbBoolean.setEnabled(false);
            cbBoolean.select(0);
          }
        
        //
        // edit mode
        //
        btSet.setImage(imgEdit);
        btSet.setData("MODE", "EDIT");
        btSet.setData("TI", ti);
      }
    });
 
    // delete button
    final Button btDel = new Button(valueMapTable, SWT.PUSH | SWT.SINGLE);
    btDel.setImage(imgDel);
    btDel.pack();
    btDel.setBackground(btDel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    
    final TableEditor editorDel = new TableEditor(valueMapTable);
    editorDel.grabHorizontal = true;
    editorDel.grabVertical = true;
    editorDel.setEditor(btDel, ti, 3);
    editorDel.layout();
 
    // delete button listener
    btDel.addSelectionListener(new SelectionAdapter()
    {
      // Removes the row's editors, buttons and row, returns the input area to add mode, and drops
      // the key from newValueMap.
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The key is read before anything is disposed; the row text was written from an int, so
        // parseInt succeeds.
        int val = Integer.parseInt(ti.getText(0));
 
        btEdit.dispose();
        editorEdit.dispose();
        
        btDel.dispose();
        editorDel.dispose();
        
        // The row index is looked up at click time, because earlier deletions shift the indexes.
        valueMapTable.remove(valueMapTable.indexOf(ti));
        valueMapTable.update();
        valueMapTable.pack();
        valueMapTable.getParent().layout();
        
        //
        // prepare for add mode
        //
        txtValue.setEnabled(true);
        
        //
        // go back to "ADD" mode
        //
        btSet.setImage(imgAdd);
        btSet.setData("MODE", "ADD");
        btSet.setData("TI", null);
        
        // Removes by Integer key; the auto-boxed int matches the map's Integer keys.
        newValueMap.remove(val);
      }
    });
  }
  
  /**
   * Opens the alarm conditions dialog on a new list holding the point's current conditions; only
   * Save assigns that list to the point, and the method returns as soon as the dialog opens. It
   * replaces the shared alarmCndTable, cbOperator, txtAlmValue and btSetAlmCnd fields used by the
   * row helper.
   */
  private void alarmConditionsDefinition(final ModBusDataPointDefinition modBusDataPointDefinition)
  {
    ArrayList<ModBusDataPointDefinition.AlarmCondition> currentAlarmConditions = modBusDataPointDefinition.getAlarmConditions();
    // The new list holds the same AlarmCondition objects; Cancel clears only this list.
    final ArrayList<ModBusDataPointDefinition.AlarmCondition> newAlarmConditions = (currentAlarmConditions == null ? new ArrayList<ModBusDataPointDefinition.AlarmCondition>() : new ArrayList<ModBusDataPointDefinition.AlarmCondition>(currentAlarmConditions));
    
    final Shell sh = new Shell(this.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    sh.setImage(this.shell.getImage());
    sh.setText("Alarm conditions");
    sh.setLayout(new GridLayout(2, true));
    sh.setLocation(sh.getDisplay().getCursorLocation());
    
    GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
    gd.heightHint = 150;
    this.alarmCndTable = new Table(sh, SWT.BORDER | SWT.FULL_SELECTION);
    this.alarmCndTable.setLinesVisible(true);
    this.alarmCndTable.setHeaderVisible(true);
    this.alarmCndTable.setLayoutData(gd);
    
    TableColumn tc = null;
    // Three columns: the condition text, the "or" connector to the next row, and the delete
    // button.
    for (String header : new String[] {"Condition", "", "Delete"})
      {
        tc = new TableColumn(this.alarmCndTable, SWT.NONE);
        tc.setText(header);
        tc.pack();
      }
    
    for (ModBusDataPointDefinition.AlarmCondition alarmCondition : newAlarmConditions)
      {
        addAlarmConditionEntry(newAlarmConditions, alarmCondition);
      }
    
    Composite c = new Composite(sh, SWT.NONE);
    c.setLayout(new GridLayout(4, false));
    c.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    Label l = new Label(c, SWT.NONE);
    l.setText("Alarm when value is");
    l.setLayoutData(gd);
    
    this.cbOperator = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
    // Items follow AlarmConditionType.values() order, so the add handler can map the selection
    // index straight back to a constant.
    for (int i=0; i<ModBusDeviceObject.AlarmConditionType.values().length; i++)
      this.cbOperator.add(ModBusDeviceObject.AlarmConditionType.values()[i].getText());
    this.cbOperator.select(0);
    
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.widthHint = 40;
    this.txtAlmValue = new Text(c, SWT.BORDER);
    this.txtAlmValue.setLayoutData(gd);
    
    gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    this.btSetAlmCnd = new Button(c, SWT.PUSH);
    this.btSetAlmCnd.setImage(this.imgAdd);
    this.btSetAlmCnd.setLayoutData(gd);
    this.btSetAlmCnd.setData("MODE", "ADD");
    this.btSetAlmCnd.setData("TI", null);
    // Requires a number, with empty text refused; builds a condition from the operator index and
    // value, appends it to the list and to the table, then resets the inputs.
    this.btSetAlmCnd.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (!isValidNumber(txtAlmValue.getText(), false))
          {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText(al.bundle.getString("global.error"));
            mb.setMessage(al.bundle.getString("wrongInputMessage"));
            mb.open();
          }
        else
          {
            AlarmCondition almCnd = modBusDataPointDefinition.new AlarmCondition();
            almCnd.setOperator(ModBusDeviceObject.AlarmConditionType.values()[cbOperator.getSelectionIndex()]);
            almCnd.setValue(Double.parseDouble(txtAlmValue.getText()));
            
            // Every add appends, so the same operator and value can appear more than once.
            newAlarmConditions.add(almCnd);
            addAlarmConditionEntry(newAlarmConditions, almCnd);
            
            txtAlmValue.setText("");
            cbOperator.select(0);
          }
      }
    });
    
    // separator
    l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
    l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
 
    final Button btSave = new Button(sh, SWT.PUSH);
    btSave.setText("Save");
    btSave.setImage(this.imgSave);
    btSave.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btSave.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The only place the new list reaches the point.
        modBusDataPointDefinition.setAlarmConditions(newAlarmConditions);
        
        sh.close();
      }
    });
    
    final Button btCancel = new Button(sh, SWT.PUSH);
    btCancel.setText("Cancel");
    btCancel.setImage(this.imgExit);
    btCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    btCancel.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Clears only the working list; the point keeps its previous conditions.
        newAlarmConditions.clear();
        sh.close();
      }
    });
    
    sh.pack();
    sh.open();
  }

  /**
   * Appends one condition row, shown as "val <operator> <value>", with a delete button in column
   * 2. Column 1 of every row except the last shows "or", so the rows read as alternatives.
   */
  private void addAlarmConditionEntry(final ArrayList<ModBusDataPointDefinition.AlarmCondition> newAlarmConditions, final AlarmCondition almCnd)
  {
    // TableItem
    final TableItem ti = new TableItem(alarmCndTable, SWT.NONE);
    ti.setText(0, "val" + " " + almCnd.getOperator().getText() + " " + almCnd.getValue());
    
    // delete button
    final Button btDel = new Button(alarmCndTable, SWT.PUSH | SWT.SINGLE);
    btDel.setImage(imgDel);
    btDel.pack();
    btDel.setBackground(btDel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    
    final TableEditor editorDel = new TableEditor(alarmCndTable);
    editorDel.grabHorizontal = true;
    editorDel.grabVertical = true;
    editorDel.setEditor(btDel, ti, 2);
    editorDel.layout();
    
    // delete button listener
    btDel.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // When the last of two or more rows is deleted, the row above loses its "or" because it
        // becomes the last; for example with rows A "or" and B, deleting B leaves A blank.
        if (alarmCndTable.indexOf(ti) == alarmCndTable.getItemCount()-1 && alarmCndTable.getItemCount() > 1)
          alarmCndTable.getItem(alarmCndTable.indexOf(ti)-1).setText(1, "");
        
        btDel.dispose();
        editorDel.dispose();
        
        alarmCndTable.remove(alarmCndTable.indexOf(ti));
        alarmCndTable.update();
        alarmCndTable.pack();
        alarmCndTable.getParent().layout();
        
        newAlarmConditions.remove(almCnd);
      }
    });
    
    // After an add, the row before the new one gets "or"; with two rows, row 0 shows "or" and row
    // 1 stays blank.
    if (alarmCndTable.getItemCount()  > 1) alarmCndTable.getItem(alarmCndTable.indexOf(ti)-1).setText(1, "or");
    // update columns
    for (TableColumn column : alarmCndTable.getColumns())
      {
        column.pack();
      }
  }
  
  /**
   * Builds the data point table and its Edit/Delete popup menu. Existing definitions are rebuilt
   * as new objects into modbusDataPointDefinitionList, which the virtual table reads through
   * SetData.
   */
  private Composite modbusDataPointsPanel(Composite parent)
  {
    final Group grp = new Group(parent, SWT.NONE);
    grp.setText("ModBus Data Points");
    grp.setLayout(new GridLayout(1, false));
    
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.heightHint = 150;
    // SWT.VIRTUAL defers row text until a row is shown; SWT.SINGLE keeps the menu actions to one
    // row.
    this.tableDataPoints = new Table(grp, SWT.VIRTUAL | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    this.tableDataPoints.setLinesVisible(true);
    this.tableDataPoints.setHeaderVisible(true);
    this.tableDataPoints.setLayoutData(gd);
    
    TableColumn column = null;
    for (String header : new String[] {"Type", "Register no", "Bit no", "No of bits", "Name"})
      {
        column = new TableColumn(this.tableDataPoints, SWT.NONE);
        column.setText(header);
        column.pack();
      }
    
    // add modbus data point definitions (existing ones)
    ArrayList<ModBusDeviceObject.ModBusDataPointDefinition> modBusDataPointDefinitionList = modbusDev.getModBusDataPointDefinitionList();
    // The device's list is only read here; the working list is filled with new objects built from
    // its entries.
    if (modBusDataPointDefinitionList != null)
      {
        for (ModBusDataPointDefinition modBusDataPointDefinition : modBusDataPointDefinitionList)
          {
            ModBusDeviceObject.ModBusDataPointDefinition localCopyOfModBusDataPointDefinition =
              this.modbusDev.new ModBusDataPointDefinition(
                modBusDataPointDefinition.getType(),
                modBusDataPointDefinition.getRegister_no(),
                modBusDataPointDefinition.getBit_no(),
                modBusDataPointDefinition.getName(),
                modBusDataPointDefinition.getDescription(),
                modBusDataPointDefinition.getValueMap(),
                modBusDataPointDefinition.getMinValue(),
                modBusDataPointDefinition.getMaxValue(),
                modBusDataPointDefinition.getUnit(),
                modBusDataPointDefinition.isTransformation(),
                modBusDataPointDefinition.getTransformations(),
                modBusDataPointDefinition.getAlarmConditions(),
                modBusDataPointDefinition.getBit_no_range()
              );
            // These four flags are not constructor arguments, so they are copied separately, as in
            // the save handlers.
            localCopyOfModBusDataPointDefinition.setEditable(modBusDataPointDefinition.isEditable());
            localCopyOfModBusDataPointDefinition.setDoubleWord(modBusDataPointDefinition.isDoubleWord());
            localCopyOfModBusDataPointDefinition.setReal(modBusDataPointDefinition.isReal());
            localCopyOfModBusDataPointDefinition.setSigned(modBusDataPointDefinition.isSigned());
            
            if (this.modbusDataPointDefinitionList == null) this.modbusDataPointDefinitionList = new ArrayList<ModBusDataPointDefinition>();
            this.modbusDataPointDefinitionList.add(localCopyOfModBusDataPointDefinition);
          }
      }
    // Sets how many rows the virtual table has; their text is requested later through SetData.
    this.tableDataPoints.setItemCount((this.modbusDataPointDefinitionList != null ? this.modbusDataPointDefinitionList.size() : 0));
    // Fills a row when the table first shows it: type, register, bit and bit count (blank for
    // -255) and name. The definition is stored under "OBJ" so the menu actions find the object
    // behind a row.
    this.tableDataPoints.addListener(SWT.SetData, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        if (modbusDataPointDefinitionList != null)
          {
            TableItem item = (TableItem) event.item;
            
            int index = event.index;
            
            ModBusDataPointDefinition modBusDataPointDefinition = modbusDataPointDefinitionList.get(index);
            
            item.setText(0, modBusDataPointDefinition.getType().name());
            item.setText(1, Integer.toString(modBusDataPointDefinition.getRegister_no()));
            item.setText(2, (modBusDataPointDefinition.getBit_no() != -255 ? Integer.toString(modBusDataPointDefinition.getBit_no()) : ""));
            item.setText(3, (modBusDataPointDefinition.getBit_no_range() != -255 ? Integer.toString(modBusDataPointDefinition.getBit_no_range()) : ""));
            item.setText(4, modBusDataPointDefinition.getName());
            
            item.setData("OBJ", modBusDataPointDefinition);
          }
      }
    });
    
    for (TableColumn col : this.tableDataPoints.getColumns())
      {
        col.pack();
      }
    
    // add popup menu
    Menu menu = new Menu(this.tableDataPoints.getShell(), SWT.POP_UP);
    
    MenuItem menuItem_showObject = new MenuItem(menu, SWT.PUSH);
    menuItem_showObject.setText("Edit");
    // Opens the data point dialog in edit mode on the row's object, then, after it closes,
    // rewrites the row. Here the type column gains " [R/W]" for COIL_STATUS and HOLDING_REGISTER
    // or " [R]" otherwise, which SetData does not add. Any exception is dropped silently.
    menuItem_showObject.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        try
        {
          int selected = tableDataPoints.getSelectionIndex();
          
          if (selected != -1)
            {
              TableItem ti = tableDataPoints.getItem(selected);
              ModBusDataPointDefinition modBusDataPointDefinition = (ModBusDataPointDefinition) ti.getData("OBJ");
              
              if (modBusDataPointDefinition != null)
                {
                  defineModbusDataPoint(modBusDataPointDefinition, true);
                  
                  //
                  // update
                  //
                  ti.setText(0, modBusDataPointDefinition.getType().name() + " [" + (modBusDataPointDefinition.getType() == ModBusType.COIL_STATUS || modBusDataPointDefinition.getType() == ModBusType.HOLDING_REGISTER ? "R/W" : "R") + "]");
                  ti.setText(1, Integer.toString(modBusDataPointDefinition.getRegister_no()));
                  ti.setText(2, (modBusDataPointDefinition.getBit_no() != -255 ? Integer.toString(modBusDataPointDefinition.getBit_no()) : ""));
                  ti.setText(3, (modBusDataPointDefinition.getBit_no_range() != -255 ? Integer.toString(modBusDataPointDefinition.getBit_no_range()) : ""));
                  ti.setText(4, modBusDataPointDefinition.getName());
                }
            }
        }
        catch (Exception e1)
        {
        }
      }
    });
    
    new MenuItem(menu, SWT.SEPARATOR);
    
    MenuItem menuItem_removeActiveAlarm = new MenuItem(menu, SWT.PUSH);
    menuItem_removeActiveAlarm.setText("Delete");
    // Removes the object from the working list and its row, then resets the item count to the
    // list's size so the virtual rows stay aligned with list indexes. Any exception is dropped
    // silently.
    menuItem_removeActiveAlarm.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        try
        {
          int selected = tableDataPoints.getSelectionIndex();
          
          if (selected != -1)
            {
              TableItem ti = tableDataPoints.getItem(selected);
              ModBusDataPointDefinition modBusDataPointDefinition = (ModBusDataPointDefinition) ti.getData("OBJ");
              
              if (modBusDataPointDefinition != null)
                {
                  // A row with "OBJ" data exists only once SetData ran on a non-null list, so the
                  // list is not null here.
                  modbusDataPointDefinitionList.remove(modBusDataPointDefinition);
                  tableDataPoints.remove(tableDataPoints.indexOf(ti));
                  tableDataPoints.setItemCount(modbusDataPointDefinitionList.size());
                  tableDataPoints.update();
                  tableDataPoints.pack();
                  tableDataPoints.getParent().layout();
                }
            }
        }
        catch (Exception e1)
        {
        }
      }
    });
    
    this.tableDataPoints.setMenu(menu);
    
    return grp;
  }
  
  /**
   * Appends to the working list, creating it on first use, and grows the virtual item count; the
   * new row's text comes from SetData once the row is shown.
   */
  private void addModbusDataPointDefinition(ModBusDataPointDefinition modBusDataPointDefinition)
  {
    if (this.modbusDataPointDefinitionList == null) this.modbusDataPointDefinitionList = new ArrayList<ModBusDataPointDefinition>();
    
    this.modbusDataPointDefinitionList.add(modBusDataPointDefinition);
    
    // The item count must match the list size, or SetData would ask for an index the list lacks.
    this.tableDataPoints.setItemCount(this.modbusDataPointDefinitionList.size());

    for (TableColumn col : this.tableDataPoints.getColumns())
      {
        col.pack();
      }
  }
  
  /**
   * Accepts anything Double.parseDouble parses, such as "12", "-0.5" or "1e3". With emptyAllowed,
   * empty text or text made only of spaces also passes. Null text throws inside the try and yields
   * false.
   */
  private boolean isValidNumber(String txt, boolean emptyAllowed)
  {
    try
    {
      if (emptyAllowed && txt.replaceAll(" ", "").equals(""))
        {
          return true;
        }
      else
        {
          Double.parseDouble(txt);
          
          return true;
        }
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  /**
   * Accepts only what Integer.parseInt parses: "12" and "-3" pass, while "", "1.5", " 12" and
   * values beyond the int range fail.
   */
  private boolean isValidInteger(String txt)
  {
    try
    {
      Integer.parseInt(txt);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  /**
   * True when a working block of the same type covers the register, meaning start <= register <
   * start + count. With no blocks the result is false.
   */
  private boolean isRegisterPolled(ModBusDataPointDefinition def)
  {
    if (this.modbusRegistersList != null)
      {
        // Double-word points also need register + 1 inside the same block: a block at 100 with
        // count 10 covers 100 to 109, so a double word at 108 passes and one at 109 fails.
        if (def.isDoubleWord())
          {
            for (ModBusRegisters modBusRegisters : this.modbusRegistersList)
              {
                if (modBusRegisters.getModBusType() == def.getType() &&
                    (def.getRegister_no() >= modBusRegisters.getStartRegisterAddress() &&
                     def.getRegister_no() < modBusRegisters.getStartRegisterAddress()+modBusRegisters.getNumberOfRegistersToRead()) &&
                    (def.getRegister_no()+1 >= modBusRegisters.getStartRegisterAddress() &&
                     def.getRegister_no()+1 < modBusRegisters.getStartRegisterAddress()+modBusRegisters.getNumberOfRegistersToRead()))
                  {
                    return true;
                  }
              }
            return false;
          }
        else
          {
            for (ModBusRegisters modBusRegisters : this.modbusRegistersList)
              {
                if (modBusRegisters.getModBusType() == def.getType() &&
                    (def.getRegister_no() >= modBusRegisters.getStartRegisterAddress() &&
                     def.getRegister_no() < modBusRegisters.getStartRegisterAddress()+modBusRegisters.getNumberOfRegistersToRead()))
                  {
                    return true;
                  }
              }
            return false;
          }
      }
    else
      {
        return false;
      }
  }

  /**
   * A duplicate has the same register, bit and type; the bit count is not compared. Register 40
   * with no bit and register 40 bit 3 can coexist, while two points on bit 3 of register 40 clash
   * even with different counts.
   */
  private boolean isDataPointDefined(ModBusDataPointDefinition def)
  {
    if (this.modbusDataPointDefinitionList != null)
      {
        for (ModBusDataPointDefinition modBusDataPointDefinition : this.modbusDataPointDefinitionList)
          {
            if (modBusDataPointDefinition.getRegister_no() == def.getRegister_no() &&
                modBusDataPointDefinition.getBit_no() == def.getBit_no() &&
                modBusDataPointDefinition.getType() == def.getType())
              {
                return true;
              }
          }
          return false;
      }
    else
      {
        return false;
      }
  }
}
