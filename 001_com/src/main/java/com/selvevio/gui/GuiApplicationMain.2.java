package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.eventManager.EventRecipient_NmpGuiLogger;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.DeviceSearchTool;
import com.selvevio.tools.scheduler.Scheduler;
import com.selvevio.tools.vlanManager.VlanManagerViewer;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class GuiApplicationMain {
    // ****** Reference to GUI logic and additional windows ******
    public GuiLogicAndAdditionalWindows glanw = null;

    private Shell  sShell  = null;    // main windows
    private Menu   menuBar = null;    // menu bar file edit etc...
    private SashForm sashForm = null;

    public HashMap<String, Image>  appImages = null;

    private Image logo_big = null;       // company logo in application corner
    private Image toolbar_logo = null;   // company logo in application window
    
    // main window default size and location
    private int mainWinSizeX = 800;
    private int mainWinSizeY = 600;
    private int mainWinLocX  = 20;
    private int mainWinLocY  = 20;

    public static Color cPastellBackgroundYellow = null;

    public static Color cPastelLightRed = null;
    public static Color cPastelLightGreen = null;
    public static Color cPastelLightOrange = null;
    public static Color cPastelLightBlue = null;
    public static Color cPastelLightCyan = null;
    public static Color cPastelLightGray = null;
    
    private SashForm dataSashForm = null;
    private SashForm selectedTreeItemSashForm = null;
    // Left script window
    private Shell shellLog  = null;
    // Right visual side window
    private Shell shellVis = null;
    // Right tabbed static topology window
    private Shell shellTopology = null;
    public CTabItem logTabItem = null;

    public DeviceSearchTool dst = null;
    public VlanManagerViewer vmv = null;
    
    /**
     * Needs glanw and appImages set before it is called. The menu bar is built before it is
     * attached to the shell.
     */
    private void createSShell() {
        sShell = new Shell(GuiDisplay.getDisplayInstance());
        if (!glanw.al.nmpClientMode) {
            if (glanw.al.getAdminLoggedStatus())
                sShell.setText(Versionization.getBrandingData("company") + " Network Management Platform [admin: " + glanw.al.bundle.getString("title.1") + "]");
            else
                sShell.setText(Versionization.getBrandingData("company") + " Network Management Platform [user: " + glanw.al.bundle.getString("title.2") + "]");
            // The evaluation suffix is appended after the base title is set.
            if (Nmpv2LicenseManager.getLicenseManager().isEvaluation())
                sShell.setText(sShell.getText() + "  ..:: EVALUATION VERSION ::..");
        } else {
            sShell.setText(Versionization.getBrandingData("company") + " Network Management Platform [user: " + ClientLoginManager.getInstance().getUser() + "@" + ClientCommands.getClientCommands().getNmps_ip_address() + " -> " + ClientLoginManager.getInstance().getRightsString() + "]");
            sShell.setText(sShell.getText() + "  ..:: NMP Client ::..");
        }
        if (appImages.get("app.ico")!=null)
            sShell.setImage(appImages.get("app.ico"));

        sShell.setSize(new Point(mainWinSizeX, mainWinSizeY));
        // Stops the window from being shrunk below 350 x 200.
        sShell.setMinimumSize(350,200);
        // Resets a saved position that lies past the current display. For example, X 1900 on a
        // 1280 wide display becomes 20.
        if (mainWinLocX > GuiDisplay.getDisplayInstance().getClientArea().width) mainWinLocX=20;
        if (mainWinLocY > GuiDisplay.getDisplayInstance().getClientArea().height) mainWinLocY=20;
        sShell.setLocation(new Point(mainWinLocX, mainWinLocY));

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 1;
        // Two columns, not equal width.
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = false;
        sShell.setLayout(gridLayout);

        menuBar = new Menu(sShell, SWT.BAR);
        createMenuBar(menuBar);
        sShell.setMenuBar(menuBar);

        createToolBar();

        createSashForm();
        
        // windows listeners
        sShell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                // Both answers start as YES, so with no prompts shown the window closes.
                int response = SWT.YES;
                int overWriteResponse = SWT.YES;
                if (!glanw.al.nmpClientMode)
                    if (((String) glanw.al.getApplicationConfigData().get("dlAutosave")).equals("0")) {
                        overWriteResponse = MsgBox.displayBox(sShell, (SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL), "NMP", glanw.al.bundle.getString("info.txt1168"));
                        if (overWriteResponse == SWT.YES) DevicesList.getDevicesListInstance().setSaveDevicesList(true);
                        else DevicesList.getDevicesListInstance().setSaveDevicesList(false);
                    }
                if (!glanw.al.nmpClientMode) {
                    boolean unfinishedTasks = Scheduler.getScheduler().anyWaitingTasks();
                    if (glanw.al.anyUnfinishedLoopTimer()) unfinishedTasks = true;
                    // Cancel on the save prompt skips this warning, and the close is then refused
                    // further down. No on the save prompt still closes; it only turns off device
                    // list saving.
                    if (unfinishedTasks && overWriteResponse!=SWT.CANCEL) {
                        MessageBox mb = new MessageBox(sShell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
                        mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt704"));
                        mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt935"));
                        response = mb.open();
                    }
                }
                // check if there any unAcknowledged messages
                EventRecipient logger = glanw.al.nmpClientMode ? ((EventRecipient_NmpClientGuiLogger) EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID)) : ((EventRecipient_NmpGuiLogger) EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID));
                // Asked only while the earlier answers still allow closing, so the user never gets
                // a second prompt after already refusing.
                if (logger!=null && response==SWT.YES && overWriteResponse!=SWT.CANCEL) {
                    boolean unAckMessages = glanw.al.nmpClientMode ? ((EventRecipient_NmpClientGuiLogger) logger).isAnyUnAckMessage() : ((EventRecipient_NmpGuiLogger) logger).isAnyUnAckMessage();
                    if (unAckMessages) {
                        MessageBox mb = new MessageBox(sShell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
                        mb.setText("NMP");
                        mb.setMessage(glanw.al.bundle.getString("warning.unAckMessages"));
                        response = mb.open();
                    }
                }
                // Closing goes ahead only if every prompt allowed it. Otherwise doit is false, the
                // window stays open and nothing is saved or disposed.
                if (response==SWT.YES && overWriteResponse!=SWT.CANCEL) {
                    if (dst!=null) dst.closeDeviceSearchToolWindow();
                    if (vmv!=null) vmv.close();
                    // save last position of application
                    glanw.al.getApplicationConfigData().put("mainWinSizX", sShell.getSize().x+"");
                    glanw.al.getApplicationConfigData().put("mainWinSizY", sShell.getSize().y+"");
                    glanw.al.getApplicationConfigData().put("mainWinLocX", sShell.getLocation().x+"");
                    glanw.al.getApplicationConfigData().put("mainWinLocY", sShell.getLocation().y+"");
                    // Assumes sashForm has at least two child panes. With fewer, indexing the
                    // weights array throws.
                    glanw.al.getApplicationConfigData().put("mainWinTreePrc", sashForm.getWeights()[0]+"");
                    glanw.al.getApplicationConfigData().put("mainWinDataPrc", sashForm.getWeights()[1]+"");
                    // Saved only when exactly two panes exist, so a different layout leaves the
                    // stored values untouched.
                    if (selectedTreeItemSashForm.getWeights().length == 2) {
                        glanw.al.getApplicationConfigData().put("mainWinTxtPrc", selectedTreeItemSashForm.getWeights()[0] + "");
                        glanw.al.getApplicationConfigData().put("mainWinVisPrc", selectedTreeItemSashForm.getWeights()[1] + "");
                    }
                    if (dataSashForm.getWeights().length == 2) {
                        glanw.al.getApplicationConfigData().put("sashLogAPrc", dataSashForm.getWeights()[0] + "");
                        glanw.al.getApplicationConfigData().put("sashLogBPrc", dataSashForm.getWeights()[1] + "");
                    }
                    // was the log shown in a tab?
                    glanw.al.getApplicationConfigData().put("tabbedLog", logTabItem == null ? "false" : "true");
                    // Scrip windows
                    if (shellLog!=null && !shellLog.isDisposed())
                        shellLog.dispose();
                    // topology window
                    if (shellTopology!=null && !shellTopology.isDisposed()) {
                        shellTopology.dispose();
                    }
                    if (shellVis!=null && !shellVis.isDisposed())
                        shellVis.dispose();
                    // dispose global used images
                    if (logo_big != null) logo_big.dispose();
                    if (toolbar_logo != null) toolbar_logo.dispose();
                    // dispose fonts
                    if (glanw.textInfoFont!=null) glanw.textInfoFont.dispose();
                    if (glanw.logFont!=null) glanw.logFont.dispose();
                    // disposal colors used through application
                    if (cPastellBackgroundYellow!=null) cPastellBackgroundYellow.dispose();
                    if (cPastelLightRed!=null) cPastelLightRed.dispose();
                    if (cPastelLightGreen!=null) cPastelLightGreen.dispose();
                    if (cPastelLightOrange!=null) cPastelLightOrange.dispose();
                    if (cPastelLightBlue!=null) cPastelLightBlue.dispose();
                    if (cPastelLightCyan!=null) cPastelLightCyan.dispose();
                    if (cPastelLightGray!=null) cPastelLightGray.dispose();
                    // disposal application images
                    final Object[] keySet = appImages.keySet().toArray();
                    for (int i=0; i<keySet.length; i++) {
                        if (appImages.get(keySet[i])!=null)
                            if (!appImages.get(keySet[i]).isDisposed())
                                appImages.get(keySet[i]).dispose();
                    }
                    // close application
                    e.doit = true;
                } else {
                    e.doit = false;
                }
            }
        });

    }

    public Shell getApplicationShell() {
        return sShell;
    }

    /**
     * Rebuilds the same title as createSShell; keep the two in step.
     */
    public void updateApplicationShellTittle() {
        // Does nothing before createSShell has run or after the shell is disposed.
        if (sShell==null||sShell.isDisposed()) return;
        // asyncExec runs the update on the UI thread, so this method may be called from any
        // thread. The title changes later, not before this call returns.
        sShell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!glanw.al.nmpClientMode) {
                    if (glanw.al.getAdminLoggedStatus())
                        sShell.setText(Versionization.getBrandingData("company")+" Network Management Platform [admin: "+glanw.al.bundle.getString("title.1")+"]");
                    else
                        sShell.setText(Versionization.getBrandingData("company")+" Network Management Platform [user: "+glanw.al.bundle.getString("title.2")+"]");
                    if (Nmpv2LicenseManager.getLicenseManager().isEvaluation())
                        sShell.setText(sShell.getText()+"  ..:: EVALUATION VERSION ::..");
                } else {
                    sShell.setText(Versionization.getBrandingData("company")+" Network Management Platform [user: "+ClientLoginManager.getInstance().getUser()+"@"+ClientCommands.getClientCommands().getNmps_ip_address()+" -> "+ClientLoginManager.getInstance().getRightsString()+"]");
                    sShell.setText(sShell.getText()+"  ..:: NMP Client ::..");
                }
            }
        });
    }
    
}
