package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.eventManager.EventRecipient_NmpGuiLogger;
import com.selvevio.network.SnmpTrapReceiver;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class GuiLogicAndAdditionalWindows
{

  public ApplicationLogic      al;

  public CTabFolder            cTabFolderText        = null;

  public Font                  textInfoFont          = null;

  protected Font logFont = null;

  // reload new fonts from config
  protected void reloadWindowsFont()
  {

    // The log font reuses this variable. A logFontStyle outside the four known values keeps the
    // style chosen for the text font, not NORMAL.
    int style = SWT.NORMAL;

    // The old font is disposed before it is replaced. SWT fonts hold native resources and are not
    // freed by the garbage collector.
    if (this.textInfoFont != null)
      this.textInfoFont.dispose();

    if (al.getApplicationConfigData().get("textFontStyle").equals("Reg"))
    {
      style = SWT.NORMAL;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("Bold"))
    {
      style = SWT.BOLD;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("Ital"))
    {
      style = SWT.ITALIC;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("BoldItal"))
    {
      style = SWT.BOLD | SWT.ITALIC;
    }

    // textFontSize must be integer text, or Integer.parseInt throws NumberFormatException and no
    // new font is created.
    this.textInfoFont = new Font(GuiDisplay.getDisplayInstance(),
        al.getApplicationConfigData().get("textFontName"),
        Integer.parseInt(al.getApplicationConfigData().get("textFontSize")), style);

    if (this.cTabFolderText != null && !this.cTabFolderText.isDisposed())
    {
      this.cTabFolderText.setFont(textInfoFont);
      // Fires a selection event on the devices tree so its selection listeners run again once the
      // tab folder has the new font.
      if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree() != null && !DevicesGuiTree.getDevicesTreeInstance().getGuiTree().isDisposed())
        DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.Selection, null);
    }

    if (this.logFont != null)
      this.logFont.dispose();

    if (al.getApplicationConfigData().get("logFontStyle").equals("Reg"))
    {
      style = SWT.NORMAL;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("Bold"))
    {
      style = SWT.BOLD;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("Ital"))
    {
      style = SWT.ITALIC;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("BoldItal"))
    {
      style = SWT.BOLD | SWT.ITALIC;
    }

    this.logFont = new Font(GuiDisplay.getDisplayInstance(), al.getApplicationConfigData()
        .get("logFontName"), Integer.parseInt(al.getApplicationConfigData().get("logFontSize")),
        style);

    try
    {
      EventRecipient logger;
      // The table recipient under this ID is a different class in client mode, so the cast and the
      // call both follow nmpClientMode.
      if (al.nmpClientMode)
        logger = (EventRecipient_NmpClientGuiLogger) EventManager.getEventManager().getEventRecipient(
            EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
      else
        logger = (EventRecipient_NmpGuiLogger) EventManager.getEventManager().getEventRecipient(
            EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);

      if (logger != null)
        if (al.nmpClientMode)
          ((EventRecipient_NmpClientGuiLogger) logger).setLogTableFont(this.logFont);
        else
          ((EventRecipient_NmpGuiLogger) logger).setLogTableFont(this.logFont);
    }
    catch (Exception e)
    {
    }

  }

  // exports devices list
  public void exportDeviceList(final Shell parentShell, String directory)
  {
    String[] filterExtensions =
    { "*.nmpdl" };
    final FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
    // SWT asks the user to confirm before an existing file is overwritten.
    fd.setOverwrite(true);
    fd.setText(al.bundle.getString("main.menu.file.expDev"));
    fd.setFilterExtensions(filterExtensions);
    if (directory != null)
    {
      fd.setFilterPath(directory);
      fd.setFileName("devicesList");
    }
    else
    {
      fd.setFileName("savedDevicesList");
    }

    final String path = fd.open();
    if (path != null)
    {
      // The export runs off the UI thread so the window stays responsive. The result is reported
      // only through system events.
      Thread th = new Thread(new Runnable()
      {
        public void run()
        {
          boolean test = false;

          // The extension is added when it is missing. For example, "devs.txt" becomes
          // "devs.txt.nmpdl".
          test =
              DevicesList.getDevicesListInstance().exportDevicesList(
                  !path.endsWith(".nmpdl") ? path + ".nmpdl" : path);

          if (test)
          {
            EventManager.getEventManager().systemEvent(
                1,
                new StringBuilder().append(al.bundle.getString("msg.7")).append(" [")
                    .append(fd.getFileName()).append("] ").append(al.bundle.getString("msg.2"))
                    .append(": ").append(path).toString());
          }
          else if (!test)
          {
            EventManager.getEventManager().systemEvent(2,
                al.bundle.getString("msg.8"));

          }
        }
      });
      th.start();
    }

  }

 

  /**
   * Guards against a second import starting while one is still running. It is set before the
   * dialog opens and cleared when the dialog is cancelled or the worker finishes.
   */
  boolean listIsLoaded = false;

  // imports devices list
  public void importDeviceList(final Shell parentShell, boolean fromDevMan)
  {
    boolean doIt = true;

    // A client may import only with edit rights and only while the device list is not locked.
    if (al.nmpClientMode)
    {
      doIt =
          ClientLoginManager.getInstance().getDeviceListEditRights()
              && !DevicesList.getDevicesListInstance().isDeviceListLocked();
    }
    if (doIt)
    {

      if (!listIsLoaded)
      {
        listIsLoaded = true;

        final FileDialog fd = new FileDialog(parentShell, SWT.OPEN);
        fd.setText(al.bundle.getString("main.menu.file.impDev"));
        if (!fromDevMan)
        {
          String[] filterExtensions =
          { "*.nmpdl", "*.zip" };
          fd.setFilterExtensions(filterExtensions);
        }
        else
        {
          String[] filterExtensions =
          { "*.csv" };
          fd.setFilterExtensions(filterExtensions);
        }
        final String filePath = fd.open();
        final String fileName = fd.getFileName();
        final String path = fd.getFilterPath();

        // A cancelled dialog leaves an empty file name, so nothing is imported.
        if (!fileName.equals(null) && !fileName.equals(""))
        {

          // The selection is read here, on the UI thread, before the worker starts. SWT widgets
          // may only be touched from the UI thread.
          final ArrayList<TreeNode> selectedNodes =
              DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, false);

          Thread th = new Thread(new Runnable()
          {
            public void run()
            {
              boolean testAccessRight = true;
              boolean test = false;
              if (!fileName.equals(null) && !fileName.equals(""))
              {
                if (!fromDevMan)
                {
                  // Imports go under the root node unless exactly one non-device node is selected.
                  // In that case that node becomes the parent.
                  TreeNode newRoot =
                      DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(0);

                  if (selectedNodes != null && selectedNodes.size() == 1
                      && selectedNodes.get(0) != null)
                  {
                    if (!selectedNodes.get(0).isDevice())
                      newRoot = selectedNodes.get(0);
                  }

                  // Without read-write access to the target node, nothing is imported and the
                  // access error is shown instead.
                  if (newRoot.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE)
                  {
                    test =
                        DevicesList.getDevicesListInstance().importDevicesList(path, fileName,
                            newRoot, false);
                  }
                  else
                  {
                    testAccessRight = false;
                  }

                }
                else
                {
                  // The DevMan CSV import takes the full path. The nmpdl import takes the
                  // directory and the file name separately.
                  test = DevicesList.getDevicesListInstance().importDevManDeviceList(filePath);
                }
              }

              if (testAccessRight)
              {
                if (test && fileName != null && !fileName.equals(""))
                {
                  // reload SnmpTrapReceiver
                  SnmpTrapReceiver snmpTrapReceiver =
                      SnmpTrapReceiver.getTrapReceiverInstance(false);
                  // Only an existing receiver is refreshed. A null instance is skipped.
                  if (snmpTrapReceiver != null)
                  {
                    snmpTrapReceiver.initUSMUserEntries();
                  }

                  EventManager.getEventManager().systemEvent(
                      1,
                      new StringBuilder().append(al.bundle.getString("msg.7")).append(" [")
                          .append(fileName).append("] ").append(al.bundle.getString("msg.3"))
                          .append("...").toString());
                }
                else if (!test && fileName != null && !fileName.equals(""))
                {
                  EventManager.getEventManager().systemEvent(2,
                      al.bundle.getString("msg.9"));

                  // syncExec runs the message box on the UI thread and blocks the worker until it
                  // closes. listIsLoaded is cleared only after the user dismisses the error.
                  parentShell.getDisplay().syncExec(new Runnable()
                  {
                    public void run()
                    {
                      MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
                      mb.setText(al.bundle.getString("global.error"));
                      mb.setMessage(al.bundle.getString("info.txt1101"));
                      mb.open();
                    }
                  });

                }
              }
              else
              {
                parentShell.getDisplay().syncExec(new Runnable()
                {
                  public void run()
                  {
                    MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage(al.bundle.getString("info.txt1148"));

                    mb.open();
                  }
                });
              }
              listIsLoaded = false;
            }
          });
          th.start();
        }
        else
        {
          // close dialog - no file chosen
          listIsLoaded = false;
        }
      }
      else
      {
        MessageBox mb = new MessageBox(parentShell, SWT.ICON_INFORMATION);
        mb.setMessage(al.bundle.getString("deviceListLoad.inProgressMessage"));
        mb.open();
      }
    }
    else
    {
      // With edit rights, the refusal came from the locked list, so info.txt1149 is shown.
      // Otherwise info.txt1148 reports the missing rights.
      String message =
          ClientLoginManager.getInstance().getDeviceListEditRights() ? al
              .bundle.getString("info.txt1149") : al.bundle.getString(
              "info.txt1148");

      MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK,
          al.bundle.getString("info.txt1150"), message);
    }
  }

}
