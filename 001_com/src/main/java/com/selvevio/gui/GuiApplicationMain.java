package com.selvevio.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.CommandLineArguments;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientDeviceListOperations;
import com.selvevio.client_server.client.UnacceptedDbDeviceMessagesChecker;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.DeviceSearchTool;
import com.selvevio.tools.NmpUpdater;
import com.selvevio.tools.vlanManager.VlanManagerViewer;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JFrame;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.eventManager.EventRecipient_NmpGuiLogger;
import com.selvevio.tools.scheduler.Scheduler;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import com.selvevio.ReleaseInfo;
import com.selvevio.TMv2.TopologyManager;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.device.msSwitches.SwitchAllVlanChange;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.tools.ChangeNmpClientUser;
import com.selvevio.tools.DuplicatedDeviceEntriesDetector;
import com.selvevio.tools.acl.AclEditor;
import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;
import com.selvevio.tools.ftpClient.FtpClientGui;
import com.selvevio.tools.ipRangeScanner.IpRangeScanner;
import com.selvevio.tools.production.ProductionToolsConfigurator;
import com.selvevio.tools.rmaExchanger.RmaConfigurator;
import com.selvevio.tools.rmaExchanger.RmaIpRangeScanner;
import com.selvevio.tools.scheduler.SchedulerGui;
import com.selvevio.tools.switchDhcpAutoconfig.DhcpAutoconfigMasterConfiguration;
import com.selvevio.tools.switchPassChanger.Window;
import java.util.ArrayList;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.view.ServicesMainTab;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchCliScriptExecutor;
import com.selvevio.device.xmlG6Switches.gui.G6CliScriptExecutor;
import com.selvevio.tools.DeviceResetter;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;
import brivano.NmpV2Compatibility;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Button;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus.DeviceType;
import java.util.Iterator;
import org.eclipse.swt.custom.StyleRange;
import java.io.BufferedWriter;
import java.io.FileWriter;
import org.eclipse.swt.widgets.List;
import com.selvevio.device.converter.ConverterCTabInfo;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MCTabInfo;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskCTabInfo;
import com.selvevio.device.expertLineSwitches.SwitchExpertCTabInfo;
import com.selvevio.device.fisecFm100.FisecFm100CTabInfo;
import com.selvevio.device.ipMux.IpMuxCTabInfo;
import com.selvevio.device.jsonApiSwitches.jsonGui.JsonGui_SwitchCTabInfo;
import com.selvevio.device.modbus.ModBusDeviceCTabInfo;
import com.selvevio.device.modular10GSystem.Modular10GSystemCTabInfo;
import com.selvevio.device.modular3Switch.Modular3SwitchCTabInfo;
import com.selvevio.device.msSwitches.SwitchCTabInfo;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.device.oem_switch_MS400834M.status.MS400834M_StatusPanelFactory;
import com.selvevio.device.raman.RamanCTabInfo;
import com.selvevio.device.scalance.status.ScalanceCTabInfo;
import com.selvevio.device.smartIoModule.SmartIoCTabInfo;
import com.selvevio.device.switch_MS653410MX.status.MS653410MX_StatusPanelFactory;
import com.selvevio.device.switch_UTEPO.status.Utepo_StatusPanelFactory;
import com.selvevio.device.teraMileChassis.TeraMileSystemCTabInfo;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchCTabInfo;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.converter.ConverterVisualisation;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MVisualisation;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskVisualisation;
import com.selvevio.device.expertLineSwitches.SwitchExpertVisualisation;
import com.selvevio.device.ipMux.IpMuxVisualisation;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchVisualisation;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchVisualisation;
import com.selvevio.device.modular10GSystem.Modular10GSystemVisualisation;
import com.selvevio.device.modular3Switch.Modular3SwitchVisualisation;
import com.selvevio.device.msSwitches.SwitchVisualisation;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Visualization;
import com.selvevio.device.raman.RamanVisualisation;
import com.selvevio.device.scalance.ScalanceVisualisation;
import com.selvevio.device.smartIoModule.SmartIoVisualisation;
import com.selvevio.device.switch_UTEPO.UTEPOSwitchVisualisation;
import com.selvevio.device.teraMileChassis.TeraMileSystemVisualisation;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchVisualisation;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.RowLayout;
import com.selvevio.deviceList.DevicesLogicTree.Channel;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import com.selvevio.tools.printer.TextPrinter;
import java.awt.Desktop;
import java.io.File;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the main window: its shell, toolbar, tab folders, shared colors and application images.
 * Every constructor registers itself as the instance returned by getGuiApplicationMainInstance.
 */
public class GuiApplicationMain {

	/**
	 * Overwritten by each constructor, so it always refers to the most recently constructed object
	 * and is null before the first one.
	 */
	private static GuiApplicationMain gam;
	/**
	 * Stays null when the no-argument constructor is used; the other two constructors fetch the
	 * shared instance.
	 */
	public GuiLogicAndAdditionalWindows glanw = null;

	private Shell sShell = null;
	private Menu menuBar = null;
	public ToolBar toolBar = null;
	public Menu chevronToolbarMenu = null;
	private SashForm sashForm = null;
	/**
	 * Keyed by the entries of image_keys. A key is absent when its resource file could not be
	 * found, so lookups can return null.
	 */
	public HashMap<String, Image> appImages=null;
	private Image logo_big=null;
	private Image toolbar_logo=null;
	
	/**
	 * Defaults kept only by the no-argument constructor; the other two constructors overwrite
	 * them, together with the sash percentages, from the application config.
	 */
	private int mainWinSizeX = 800;
	private int mainWinSizeY = 600;
	private int mainWinLocX = 20;
	private int mainWinLocY = 20;
	
	private int treeSashPrcA = 20;
	private int treeSashPrcB = 80;
	public static Color cPastellBackgroundYellow;
	public static Color cPastelLightRed;
	public static Color cPastelLightGreen;
	public static Color cPastelLightOrange;
	public static Color cPastelLightBlue;
	public static Color cPastelLightCyan;
	public static Color cPastelLightGray;

	
	// sash form for selected tree item and data
	private SashForm dataSashForm;
	private SashForm selectedTreeItemSashForm;

	// default values for sash positioning of tabs
	private int sashLogPrcA=80;
	private int sashLogPrcB=20;
	private int sashVisPrcA=50;
	private int sashVisPrcB=50;
	public boolean tabbedLog=false;
	
	// subshells for tabs
	private Shell shellLog=null;
	private Shell shellVis=null;
	private Shell shellTopology=null;

	// sash form for datatables and information below
	public CTabFolder dataTabFolder=null;
	public CTabItem statsTabItem=null;
	public CTabItem dataTabItem=null;
	public CTabItem mapTabItem=null;
	public CTabItem endToEndProvTabItem=null;
	public CTabItem servicesTabItem=null;
	public CTabItem logTabItem=null;
	
	private StyledText statisticsLabel=null;
	public Table statisticsTable=null;
	
	public Composite backTextComposite=null;
	public Composite backVisComposite=null;
	public Composite mapArea=null;
	public Composite endToEndProvComposite=null;
	public Composite servicesComposite=null;
	private Composite channelsComposite=null;
	private Composite logComposite=null;
	private ScrolledComposite compositeVis=null;
	private Composite deviceVisualisation=null;
	
	public DeviceSearchTool dst=null;
	public VlanManagerViewer vmv=null;
	/**
	 * Static, so these flags are shared by every instance rather than belonging to one window.
	 */
	public static boolean firmwareUpdateInProgress=false;
	public static boolean ipRangeScanInProgress=false;
	
	/**
	 * One-element arrays: the final reference never changes, but the element can still be set, for
	 * example from anonymous classes.
	 */
	public final boolean helpRunning[]=new boolean[1];
	public final JFrame helpWin[]=new JFrame[1];

	
	/**
	 * Creates only four of the static colors. The gray, yellow and cyan fields keep whatever value
	 * they had before, which may be null.
	 */
	public GuiApplicationMain(){
		gam=this;
		
		cPastelLightRed=new Color(GuiDisplay.getDisplayInstance(),255,165,120);
		cPastelLightGreen=new Color(GuiDisplay.getDisplayInstance(),159, 255, 110);
		cPastelLightOrange=new Color(GuiDisplay.getDisplayInstance(),251, 206, 0);
		cPastelLightBlue=new Color(GuiDisplay.getDisplayInstance(),102, 204, 255);
	}
	
	/**
	 * Builds and opens its own shell, then runs the event loop, so this constructor does not
	 * return until the main shell is disposed.
	 */
	public GuiApplicationMain(ApplicationLogic al) {
		
		glanw=GuiLogicAndAdditionalWindows.getInstance();
		
		gam=this;
		// The application logic must be set before the config values below are read through
		// glanw.al.
		glanw.al=al;
		
		// reload the windows font
		glanw.reloadWindowsFont();
		
		cPastelLightRed=new Color(GuiDisplay.getDisplayInstance(),255,165,120);
		cPastelLightGreen=new Color(GuiDisplay.getDisplayInstance(),159, 255, 110);
		cPastelLightOrange=new Color(GuiDisplay.getDisplayInstance(),251, 206, 0);
		cPastelLightBlue=new Color(GuiDisplay.getDisplayInstance(),102, 204, 255);
		cPastelLightGray=new Color(GuiDisplay.getDisplayInstance(),231,231,231);

		// put the application icons in here (note: yyyy_hot might also be yyyy_dis, dis=disabled or depreciated)
		String image_keys[]={
				"app.ico", //0
				
				"load",
				"load_hot",
				"export",
				"export_hot",
				
				"pollAll", //5
				"pollAll_hot",
				"poll_selected",
				"poll_selected_hot",
				"poll_selected_dis",
				
				"mac_discovery", //10
				"mac_discovery_hot",
				
				"addDev",
				"addDev_hot",
				
				"addGrp",
				"addGrp_hot",
				
				"inventory",
				"inventory_hot",
				"inventory_dis",
				
				"topology",//19
				"topology_hot",
				"topology_dis",
				
				"hide_arrow",
				"show_arrow",
				"pin_arrow",
				"unpin_arrow",
				
				
				
				"pro",//26
				
				"settings",//27
				"settings_hot",
				"settings_dis",
				
				
				"help",//30
				"help_hot",
				
				"search", //32
				"search_hot",
				"search_dis",
				
				"scheduler", //35
				"scheduler_hot",
				"scheduler_dis",
				
				"export_small",//38
				"load_small",
				"poll_all_small",
				"poll_selected_small",
				"poll_selected_small_dis",
				
				"discovery_small",
				"add_device_small",
				"add_group_small",
				"inventory_small",
				"topology_small",
				
				"scheduler_small",
				"search_small",
				"settings_small",
				"help_small",
		};
		
		// put the image names here corresponding to image keys
		String image_names[]={
				"app.ico",
				"load.png",
				"load_hot.png",
				"export.png",
				"export_hot.png",
				
				"poll_all.png",
				"poll_all_hot.png",
				"poll_selected.png",
				"poll_selected_hot.png",
				"poll_selected_dis.png",
				
				"mac_discovery.png",
				"mac_discovery_hot.png",
				
				"add_device.png",
				"add_device_hot.png",
				
				"add_group.png",
				"add_group_hot.png",
				
				"inventory.png",
				"inventory_hot.png",
				"inventory_dis.png",
				
				"topology.png",
				"topology_hot.png",
				"topology_dis.png",
				
				"hide_arrow.gif",
				"show_arrow.gif",
				"pin_arrow.gif",
				"unpin_arrow.gif",
				
				"pro.gif",
				
				"settings.png",
				"settings_hot.png",
				"settings_dis.png",

				"help.png",
				"help_hot.png",
				
				"search.png",
				"search_hot.png",
				"search_dis.png",
				
				"scheduler.png",
				"scheduler_hot.png",
				"scheduler_dis.png",
				
				"export_small.png",
				"load_small.png",
				"poll_all_small.png",
				"poll_selected_small.png",
				"poll_selected_small_dis.png",
				
				"discovery_small.png",
				"add_device_small.png",
				"add_group_small.png",
				"inventory_small.png",
				"topology_small.png",
				
				"scheduler_small.png",
				"search_small.png",
				"settings_small.png",
				"help_small.png",
		};
		
		// image_keys and image_names are parallel arrays: key i is stored with the file at index
		// i. Inserting into one without the other shifts every later pairing, and a shorter
		// image_names throws ArrayIndexOutOfBoundsException. A missing resource is skipped without
		// an error.
		appImages=new HashMap<String, Image>();
		for (int i=0;i<image_keys.length;i++) {
			InputStream is;
			try{
				is=getClass().getResourceAsStream("/images/app_img/"+image_names[i]);
				if(is!=null){
					Image img = new Image(GuiDisplay.getDisplayInstance(),is);
					appImages.put(image_keys[i],img);
					is.close();
				}
			} catch(IOException e){}
		}
		
		InputStream is;
		try {
			is = getClass().getResourceAsStream("/images/app_img/logo_big.jpg");
			if(is!=null){
				logo_big = new Image(GuiDisplay.getDisplayInstance(),is);
				is.close();
			}
			// An empty branding value means no toolbar logo. The value is appended directly after
			// "/images/app_img" with no separator, so it must begin with "/".
			if(!Versionization.getBrandingData("toolbar_logo").equals("")){
				is = getClass().getResourceAsStream("/images/app_img"+Versionization.getBrandingData("toolbar_logo"));
				if(is!=null){
					toolbar_logo = new Image(GuiDisplay.getDisplayInstance(),is);
					is.close();
				}
			}
		} catch (IOException e) {}
		  
		
		//mainWinSizeX, mainWinSizeY, mainWinLocX, mainWinLocY
		mainWinSizeX=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinSizX"));
		mainWinSizeY=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinSizY"));
		mainWinLocX=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinLocX"));
		mainWinLocY=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinLocY"));

		treeSashPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinTreePrc"));
		treeSashPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinDataPrc"));
		
		sashVisPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinTxtPrc"));
		sashVisPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinVisPrc"));
		
		sashLogPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("sashLogAPrc"));
		sashLogPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("sashLogBPrc"));

		// Throws NullPointerException if the key is missing. Only the exact lowercase "true" turns
		// the tabbed log on.
		tabbedLog=glanw.al.getApplicationConfigData().get("tabbedLog").equals("true")?true:false;
		
		// createSShell must assign sShell; otherwise open() below fails on null.
		createSShell();
		
		sShell.open();
		
		// The value "position" places that panel in its own window. These windows are created only
		// after the main shell is open.
		if(glanw.al.getApplicationConfigData().get("mainWinTxtLoc").equals("position"))
			createUnpinnedLogWindow();
		if(glanw.al.getApplicationConfigData().get("mainWinVisLoc").equals("position"))
			createUnpinnedVisualInfoWindow();
		if(glanw.al.getApplicationConfigData().get("mainWinTopologyLoc").equals("position"))
			createUnpinnedTopologyWindow();
		
		// Outside client mode, a device named on the command line is preselected, but only if the
		// device list contains it. In client mode the device list sync interface is opened
		// instead, and any exception from the unaccepted-messages checker is ignored.
		if(!glanw.al.nmpClientMode){
			if(CommandLineArguments.getCommandLineArguments()!=null && CommandLineArguments.getCommandLineArguments().getSelectDevice()!=null && 
					DevicesList.getDevicesListInstance().containsDevice(CommandLineArguments.getCommandLineArguments().getSelectDevice())){
				DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(CommandLineArguments.getCommandLineArguments().getSelectDevice()));
			}
		} else {
			new ClientDeviceListOperations(true, false).openDeviceListSyncInterface(sShell,false, true, false);
			try {
				new UnacceptedDbDeviceMessagesChecker(sShell);
			} catch(Exception e){	
			}
		}
		
		Nmpv2LicenseManager lm=Nmpv2LicenseManager.getLicenseManager();
		if(lm.isEvaluation()){
			long trialDaysLeft=lm.getRemainingProductMaintenanceDays();
			// The warning appears only for 1 to 10 remaining days. For example, 10 shows it, while
			// 11, 0 or a negative count do not.
			if(trialDaysLeft<=10 && trialDaysLeft>0){
				MessageBox mb=new MessageBox(sShell, SWT.ICON_WARNING);
				mb.setText(glanw.al.bundle.getString("info.txt983"));
				mb.setMessage("Your nmp evaluation licence expires in "+trialDaysLeft+ " days");
				mb.open();
			}
		}
		
		boolean checkForUpdates=false;
		if(checkForUpdates && Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod()){
			NmpUpdater updater=NmpUpdater.getNmpUpdaterInstance();
			Object[] returnedStatus = updater.checkForUpdates();
			if (returnedStatus != null && returnedStatus.length == 2 && ((Boolean) returnedStatus[0]).booleanValue()) {
				updater.updaterWindow(sShell);
			}
		}
		
		// event loop until the main shell is disposed
		while (!sShell.isDisposed()) {
			// readAndDispatch returns false when no event is pending. The thread then sleeps until
			// the next event arrives instead of spinning.
			if (!GuiDisplay.getDisplayInstance().readAndDispatch()) GuiDisplay.getDisplayInstance().sleep();
			
		}
		
	}
	
	/**
	 * Attaches to an existing shell. It does not open the shell or run an event loop; instead it
	 * registers a dispose listener that releases the resources created here. This is the only
	 * constructor that creates the yellow and cyan colors.
	 */
	public GuiApplicationMain(Shell parentShell) {
		
		glanw=GuiLogicAndAdditionalWindows.getInstance();
		
		gam=this;
		glanw.al=ApplicationLogic.getApplicationLogicInstance();
			
		cPastellBackgroundYellow=new Color(GuiDisplay.getDisplayInstance(),255, 240, 179);
		cPastelLightRed=new Color(GuiDisplay.getDisplayInstance(),255,165,120);
		cPastelLightGreen=new Color(GuiDisplay.getDisplayInstance(),159, 255, 110);
		cPastelLightOrange=new Color(GuiDisplay.getDisplayInstance(),251, 206, 0);
		cPastelLightBlue=new Color(GuiDisplay.getDisplayInstance(),102, 204, 255);
		cPastelLightCyan=new Color(GuiDisplay.getDisplayInstance(),224, 255, 255);
		cPastelLightGray=new Color(GuiDisplay.getDisplayInstance(),231,231,231);

		// put the application icons in here (note: yyyy_hot might also be yyyy_dis, dis=disabled or depreciated)
		String image_keys[]={
				"app.ico", //0
				
				"load",
				"load_hot",
				"export",
				"export_hot",
				
				"pollAll", //5
				"pollAll_hot",
				"poll_selected",
				"poll_selected_hot",
				"poll_selected_dis",
				
				"mac_discovery", //10
				"mac_discovery_hot",
				
				"addDev",
				"addDev_hot",
				
				"addGrp",
				"addGrp_hot",
				
				"inventory", //16
				"inventory_hot",
				"inventory_dis",
				
				"topology", //19
				"topology_hot",
				"topology_dis",
				
				"hide_arrow",
				"show_arrow",
				"pin_arrow",
				"unpin_arrow",
				
				"pro", //26
				
				"settings", //27
				"settings_hot",
				"settings_dis",
				
				
				"help", //30
				"help_hot",

				"search", //32
				"search_hot",
				"search_dis",
				
				"scheduler", //35
				"scheduler_hot",
				"scheduler_dis",
				
				"export_small", //38
				"load_small",
				"poll_all_small",
				"poll_selected_small",
				"poll_selected_small_dis",
				
				"discovery_small",
				"add_device_small",
				"add_group_small",
				"inventory_small",
				"topology_small",
				
				"scheduler_small",
				"search_small",
				"settings_small",
				"help_small",
		};
		
		
		// TODO: make sure that _hot and _dis pictures are existing eg. directories
		// put the image names here corresponding to image keys
		String image_names[]={
				"app.ico",
				"load.png",
				"load_hot.png",
				"export.png",
				"export_hot.png",
				
				"poll_all.png",
				"poll_all_hot.png",
				"poll_selected.png",
				"poll_selected_hot.png",
				"poll_selected_dis.png",
				
				"mac_discovery.png",
				"mac_discovery_hot.png",
				
				"add_device.png",
				"add_device_hot.png",
				
				"add_group.png",
				"add_group_hot.png",
				
				"inventory.png",
				"inventory_hot.png",
				"inventory_dis.png",
				
				"topology.png",
				"topology_hot.png",
				"topology_dis.png",
				
				"hide_arrow.gif",
				"show_arrow.gif",
				"pin_arrow.gif",
				"unpin_arrow.gif",
				
				"pro.gif",
				
				"settings.png",
				"settings_hot.png",
				"settings_dis.png",

				"help.png",
				"help_hot.png",
				
				"search.png",
				"search_hot.png",
				"search_dis.png",
				
				"scheduler.png",
				"scheduler_hot.png",
				"scheduler_dis.png",
				
				"export_small.png",
				"load_small.png",
				"poll_all_small.png",
				"poll_selected_small.png",
				"poll_selected_small_dis.png",
				
				"discovery_small.png",
				"add_device_small.png",
				"add_group_small.png",
				"inventory_small.png",
				"topology_small.png",
				
				"scheduler_small.png",
				"search_small.png",
				"settings_small.png",
				"help_small.png",
		};
		
		appImages=new HashMap<String, Image>();
		for (int i=0;i<image_keys.length;i++) {
			InputStream is;
			try{
				is=getClass().getResourceAsStream("/images/app_img/"+image_names[i]);
				if(is!=null){
					Image img = new Image(GuiDisplay.getDisplayInstance(),is);
					appImages.put(image_keys[i],img);
					is.close();
				}
			} catch(IOException e){}
		}
		
		InputStream is;
		try {
			is = getClass().getResourceAsStream("/images/app_img/logo_big.jpg");
			if(is!=null){
				logo_big = new Image(GuiDisplay.getDisplayInstance(),is);
				is.close();
			}
			if(!Versionization.getBrandingData("toolbar_logo").equals("")){
				is = getClass().getResourceAsStream("/images/app_img"+Versionization.getBrandingData("toolbar_logo"));
				if(is!=null){
					toolbar_logo = new Image(GuiDisplay.getDisplayInstance(),is);
					is.close();
				}
			}
		} catch(IOException e) {}
		  
		
		//mainWinSizeX, mainWinSizeY, mainWinLocX, mainWinLocY
		mainWinSizeX=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinSizX"));
		mainWinSizeY=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinSizY"));
		mainWinLocX=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinLocX"));
		mainWinLocY=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinLocY"));

		treeSashPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinTreePrc"));
		treeSashPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinDataPrc"));
		
		sashVisPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinTxtPrc"));
		sashVisPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("mainWinVisPrc"));
		
		sashLogPrcA=Integer.parseInt(glanw.al.getApplicationConfigData().get("sashLogAPrc"));
		sashLogPrcB=Integer.parseInt(glanw.al.getApplicationConfigData().get("sashLogBPrc"));

		tabbedLog=glanw.al.getApplicationConfigData().get("tabbedLog").equals("true")?true:false;
		
		// The shell is supplied by the caller, so createSShell is not used. The toolbar comes from
		// the shell's own trim, and SWT returns null for it on platforms without such a toolbar.
		sShell=parentShell;
		
		toolBar=sShell.getToolBar();
		if(appImages.get("app.ico")!=null)
			sShell.setImage(appImages.get("app.ico"));
		// set font for texts
		glanw.textInfoFont=sShell.getFont();
		// the classic menu bar, built but not shown: the Eclipse 4 main menu runs its items (getMenuBarItem)
		menuBar=new Menu(sShell,SWT.BAR);
		createMenuBar(menuBar);
		
		// start the internal devices Timer of the GuiActions class
		GuiActions.getGuiActionsInstance().startDevicesTimer();
		
		if(!glanw.al.nmpClientMode){
			if(CommandLineArguments.getCommandLineArguments()!=null && CommandLineArguments.getCommandLineArguments().getSelectDevice()!=null && 
					DevicesList.getDevicesListInstance().containsDevice(CommandLineArguments.getCommandLineArguments().getSelectDevice())){
				DevicesGuiTree.getDevicesTreeInstance().
				selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(CommandLineArguments.getCommandLineArguments().getSelectDevice()));
			}
		} else {
			new ClientDeviceListOperations(true, false).openDeviceListSyncInterface(sShell,false, true, false);
			try {
				new UnacceptedDbDeviceMessagesChecker(sShell);
			} catch(Exception e){	
			}
		}
		
		Nmpv2LicenseManager lm=Nmpv2LicenseManager.getLicenseManager();
		if(lm.isEvaluation()){
			long trialDaysLeft=lm.getRemainingProductMaintenanceDays();
			if(trialDaysLeft<=10 && trialDaysLeft>0){
				MessageBox mb=new MessageBox(sShell, SWT.ICON_WARNING);
				mb.setText(glanw.al.bundle.getString("info.txt983"));
				mb.setMessage("Your nmp evaluation licence expires in "+trialDaysLeft+ " days");
				mb.open();
			}
		}
		
		boolean checkForUpdates=false;
		if(checkForUpdates && Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod()){
			NmpUpdater updater=NmpUpdater.getNmpUpdaterInstance();
			Object[] returnedStatus = updater.checkForUpdates();
			if (returnedStatus != null && returnedStatus.length == 2 && ((Boolean) returnedStatus[0]).booleanValue()) {
				updater.updaterWindow(sShell);
			}
		}
		
		// close Device Search and Vlan Manager if open, release fonts, colors and images
		sShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Open tool windows are closed first, then fonts, colors and images are released.
				if(dst!=null)
					dst.closeDeviceSearchToolWindow();
				if(vmv!=null)
					vmv.close();
				if(logo_big!=null)
					logo_big.dispose();
				if(toolbar_logo!=null)
					toolbar_logo.dispose();
				if(glanw.textInfoFont!=null)
					glanw.textInfoFont.dispose();
				if(glanw.logFont!=null)
					glanw.logFont.dispose();
				
				// The colors are static and shared. After disposal, any other code still using
				// these fields sees disposed colors until another constructor replaces them.
				if(cPastellBackgroundYellow!=null)cPastellBackgroundYellow.dispose();
				if(cPastelLightRed!=null)cPastelLightRed.dispose();
				if(cPastelLightGreen!=null)cPastelLightGreen.dispose();
				if(cPastelLightOrange!=null)cPastelLightOrange.dispose();
				if(cPastelLightBlue!=null)cPastelLightBlue.dispose();
				if(cPastelLightCyan!=null)cPastelLightCyan.dispose();
				if(cPastelLightGray!=null)cPastelLightGray.dispose();
				
				// Entries that are null or already disposed are skipped.
				Object[] keySet = appImages.keySet().toArray();
				for (int i = 0; i < keySet.length; i++) {
					if (appImages.get(keySet[i]) != null && !appImages.get(keySet[i]).isDisposed()) {
						appImages.get(keySet[i]).dispose();
					}
				}
			}
		});
	}
	
	/**
	 * Returns null until one of the constructors has run.
	 */
	public static GuiApplicationMain getGuiApplicationMainInstance() { return gam; }

    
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
                    if (glanw.al.getApplicationConfigData().get("dlAutosave").equals("0")) {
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
     * The push item of the menu bar (or of its menus) whose text holds the given text, or null.
     */
    public MenuItem getMenuBarItem(String text) {
        return menuBar==null ? null : getMenuItem(menuBar, text);
    }

    private MenuItem getMenuItem(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            MenuItem found = item.getMenu()!=null ? getMenuItem(item.getMenu(), text) : item.getText().contains(text) ? item : null;
            if (found!=null) return found;
        }
        return null;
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

  /**
   * May be null. The View menu checks it before touching the unallocated-elements tool item.
   */
  public TopologyManager tm=null;
  
          
          //Builds the application menu bar and wires its items to their actions
          private void createMenuBar(final Menu menuBar) {
              
                                                     /**
                                                     * MENU SETUP | FILE MENU
                                                     *
                                                     */
                  //File menu header
                            
                  MenuItem fileMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                  // Each header adds one top-level menu in the order of these blocks, so moving a
                  // block reorders the bar. Enabled states set here are fixed at build time unless
                  // a menuShown listener below sets them again.
                  fileMenuHeader.setText(glanw.al.bundle.getString("main.menu.file"));
                
                    //File menu
                    Menu fileMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                    fileMenuHeader.setMenu(fileMenu);
                    
                        //Export application
                        MenuItem fileItem=new MenuItem(fileMenu,SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.expApp"));
                        // Enabled in client mode; in local mode only if an admin was logged in
                        // when the menu was built. Nothing re-checks this later.
                        fileItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                            
                            // SWT filter syntax. Only *.nmpcfg files are listed, but the user can
                            // still type any name.
                            String[] filterExtensions = {"*.nmpcfg"};
                            final FileDialog fd=new FileDialog(sShell,SWT.SAVE);
                            
                            fd.setText(glanw.al.bundle.getString("main.menu.file.expApp"));
                            // Proposed name without extension. The worker thread adds ".nmpcfg"
                            // when it is missing.
                            fd.setFileName("nmp_config");
                            fd.setFilterExtensions(filterExtensions);
                            // open() blocks until the dialog closes. After a cancel, getFileName()
                            // returns an empty string, which the checks below catch.
                            fd.open();
                            final String fileName=fd.getFileName();
                            
                            final String path=fd.getFilterPath();
                            
                            // Both the name and the folder must be non-empty; otherwise the click
                            // ends here with no event and no message.
                            if((fileName!=null)&&(!fileName.equals(""))) {
                              if((path!=null)&&(!path.equals(""))) {
                                // The export runs off the UI thread so the window stays
                                // responsive. Its result is reported only through EventManager:
                                // level 1 with file and folder on success, level 2 on failure.
                                new Thread(new Runnable() {
                                  public void run() {
                                    
                                    boolean test=false;
                                    
                                    // The extension is added only when ".nmpcfg" appears nowhere
                                    // in the name. "nmp_config" becomes "nmp_config.nmpcfg",
                                    // "a.nmpcfg" stays as it is, and "a.nmpcfg.bak" is also kept
                                    // unchanged because indexOf finds the text in the middle.
                                    if(fileName.indexOf(".nmpcfg")==-1)
                                      test=glanw.al.exportCfgFile(path,fileName+".nmpcfg");
                                    else
                                      test=glanw.al.exportCfgFile(path,fileName);
                                    
                                    if(test)
                                      EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_OK,glanw.al.bundle.getString("msg.1")+" ["+fileName+"] "+glanw.al.bundle.getString("msg.2")+" "+path);
                                    else
                                      EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR,glanw.al.bundle.getString("msg.4"));
                                    
                                  }
                                }).start();
                              }
                            }
                          }
                        });
                        
                        //Export devices
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.expDev"));
                        
                        if (appImages.get("export_small") != null) {
                              fileItem.setImage(appImages.get("export_small"));
                        }
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              glanw.exportDeviceList(sShell, null);
                          }
                        });                        
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                                        
                        //Import application
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impApp"));
                        // Same rule as the export entry: always enabled in client mode, otherwise
                        // only when an admin was logged in at build time.
                        fileItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                        
                            String[] filterExtensions = {"*.nmpcfg"};
                            // Unlike export, no default name is set; the user picks an existing
                            // file.
                            final FileDialog fd=new FileDialog(sShell,SWT.OPEN);
                            
                            fd.setText(glanw.al.bundle.getString("main.menu.file.impApp"));
                            fd.setFilterExtensions(filterExtensions);
                            fd.open();
                            final String fileName=fd.getFileName();
                            
                            final String path=fd.getFilterPath();
                            
                            // Unlike export, the worker thread is started whatever the dialog
                            // returned, and the name is checked inside the thread.
                            new Thread(new Runnable() {
                              public void run() {
                                
                                boolean test=false;
                                
                                if(!fileName.equals(null)&&(!fileName.equals(""))) {
                                  
                                  // The chosen name is passed as picked. No extension is added on
                                  // import.
                                  test=glanw.al.importCfgFile(path,fileName);
                                  
                                }
                                
                                if(test) {
                                  
                                  EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_OK,glanw.al.bundle.getString("msg.1")+" ["+fileName+"] "+glanw.al.bundle.getString("msg.3"));
                                  MsgBox.displayBox(sShell,SWT.ICON_INFORMATION,"EXAMPLECO NMP",glanw.al.bundle.getString("info.txt833"));
                                  
                                }
                                else
                                  EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR,glanw.al.bundle.getString("msg.5"));
                                
                              }
                            }).start();
                          }
                        });
        
                        //Import devices
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impDev"));
                        
                        if (appImages.get("load_small") != null) {
                              fileItem.setImage(appImages.get("load_small"));
                        }
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Plain device import. The manual entry below calls the same method
                              // with the flag set to true.
                              glanw.importDeviceList(sShell, false);
                          }
                        });                        
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                        
                        //Import devices - Manual
                        fileItem = new MenuItem(fileMenu, SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.impDevMan"));
                        
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Same call as the plain import above, with the second argument true
                              // instead of false.
                              glanw.importDeviceList(sShell, true);
                          }
                        });

                        //Separator, only in NMP client mode
                        if(glanw.al.nmpClientMode){
                          //Separator
                          fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                          //Settings/change user
                          fileItem = new MenuItem(fileMenu, SWT.PUSH);
                          fileItem.setText(glanw.al.bundle.getString("info.txt1212"));
                          fileItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                ChangeNmpClientUser.changeUser(sShell);
                            }
                          });
                        }
                        
                        //Separator
                        fileItem = new MenuItem(fileMenu, SWT.SEPARATOR);
                        
                        //Exit
                        fileItem=new MenuItem(fileMenu,SWT.PUSH);
                        fileItem.setText(glanw.al.bundle.getString("main.menu.file.exit"));
                        fileItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                            sShell.close();
                          }
                        });


                                                     /**
                                                     * MENU SETUP | EDIT MENU
                                                     *
                                                     */
                  
                  //Edit menu header
                            
                  MenuItem editMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                  editMenuHeader.setText(glanw.al.bundle.getString("main.menu.edit"));
                
                    //Edit menu
                    Menu editMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                    editMenuHeader.setMenu(editMenu);
                    
                        //Edit description
                        final MenuItem editDescItem=new MenuItem(editMenu,SWT.PUSH);
                        // The "[F2]" part is label text only; no accelerator is set on this item.
                        // menuShown replaces the whole text with a device or group wording.
                        editDescItem.setText(glanw.al.bundle.getString("popup.grp.txt2")+"\t [F2]");
                        editDescItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {

                            // Permission rule shared by several Edit and Insert actions. In client
                            // mode the user needs device list edit rights and the list must be
                            // unlocked. In local mode an admin must be logged in. It is evaluated
                            // at click time, so it follows login and lock changes.
                            boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():glanw.al.getAdminLoggedStatus();
                            if(doIt) {
                                
                                TreeItem ti[]=null;
                                
                                // The statistics table and the device tree show the same nodes.
                                // Each table row carries its DevicesLogicTree.TreeNode under
                                // "node", and its tree item is used, so both views feed the same
                                // TreeItem logic below.
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        
                                        ti=new TreeItem[tmpTablItems.length];
                                        
                                        for(int i=0;i<tmpTablItems.length;i++) {
                                            // A null or disposed row leaves a null slot in ti.
                                            // Later code only looks at ti[0] and checks it for
                                            // null.
                                            if(tmpTablItems[i]!=null && !tmpTablItems[i].isDisposed()) {
                                                // Each live row must carry a
                                                // DevicesLogicTree.TreeNode under "node". Any other
                                                // type gives a ClassCastException, and null a
                                                // NullPointerException.
                                                ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                                
                                            }
                                        }
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // Only a single selection is edited. A device opens the name
                                // window, a non-device node gets an inline description edit in the
                                // tree, and two or more items do nothing.
                                if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                        ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    // A device node without a DeviceObject is skipped silently.
                                    if(((DevicesLogicTree.TreeNode)ti[0].getData("node")).getDeviceObject()!=null) {
                                        
                                            DeviceObject devOb=((DevicesLogicTree.TreeNode)ti[0].getData("node")).getDeviceObject();
                                            GuiActions.getGuiActionsInstance().displayDeviceNameWindow(sShell,devOb);
                                    }
                                } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                        !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    
                                    DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(ti[0]);
                                    
                                }
                                
                            } else {
                                // The warning text is chosen only by device list edit rights. A
                                // user who holds them but was refused (locked list, or no admin
                                // login in local mode) gets info.txt1149; everyone else gets
                                // info.txt1148.
                                String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                            }
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Copy
                        final MenuItem copyMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        copyMenuItem.setText(glanw.al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
                        copyMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              // Copy builds a synthetic Ctrl+C key event and sends it to whichever
                              // view has focus. The key listener of that control does the work, so
                              // the menu and the keyboard share one path. SWT reports letter keys
                              // as lowercase characters, hence 'c'.
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='c';
                              if(statisticsTable.isFocusControl())
                                  statisticsTable.notifyListeners(SWT.KeyDown, ev);
                                  else
                                DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Cut
                        final MenuItem cutMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        cutMenuItem.setText(glanw.al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
                        cutMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='x';
                              // Cut always goes to the tree, even when the table has focus.
                              // menuShown disables Cut and Paste while the table is focused.
                              DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Paste
                        final MenuItem pasteMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        pasteMenuItem.setText(glanw.al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
                        pasteMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              Event ev=new Event();
                              ev.stateMask=SWT.CTRL;
                              ev.keyCode='v';
                              // Like Cut, Paste is sent only to the tree. The tree's key listener
                              // decides where the items land.
                              DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.KeyDown, ev);
                          }
                        });
                        
                        //Delete
                        final MenuItem deleteMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        deleteMenuItem.setText(glanw.al.bundle.getString("main.menu.del")+"\t [DEL]");
                        deleteMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {

                            // Same permission rule as Edit description, checked again at click
                            // time.
                            boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():glanw.al.getAdminLoggedStatus();
                            if(doIt) {
                                              
                                TreeItem[] ti=null;
                                
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        ti=new TreeItem[tmpTablItems.length];
                                        for(int i=0;i<tmpTablItems.length;i++)
                                            ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // One or more items are enough to delete; a multiple selection is
                                // passed on as a whole.
                                if (ti!=null && ti.length>=1) {
                                    
                                        // The question has three answers. YES deletes the
                                        // selection. YES_TO_ALL does the same with the second
                                        // argument true, matching the
                                        // deleteDevices.deleteAllCopies text added to the
                                        // question. Any other answer leaves the list untouched.
                                        int response=MsgBox.displayYesToAllQuestionBox(sShell,"",glanw.al.bundle.getString("info.txt253")+"\n"+glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));
                                        
                                        if((response==MsgBox.YES)||(response==MsgBox.YES_TO_ALL)) {
                                            DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(ti, response==MsgBox.YES_TO_ALL, true);
                                        }
                                        
                                }
                            } else {
                                String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                            }
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Detect duplicated devices
                        MenuItem detectDuplicatedDevicesMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        detectDuplicatedDevicesMenuItem.setText(glanw.al.bundle.getString("menu.edit.detectDuplicatedDevices"));
                        detectDuplicatedDevicesMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              
                              // A new detector is created on each click; nothing from an earlier
                              // run is kept here.
                              new DuplicatedDeviceEntriesDetector().openTool(sShell);
                              
                          }
                        });
                        
                        //Separator
                        new MenuItem(editMenu,SWT.SEPARATOR);
                        
                        //Clear device list
                        MenuItem clearListMenuItem=new MenuItem(editMenu,SWT.PUSH);
                        clearListMenuItem.setText(glanw.al.bundle.getString("info.txt940"));
                        clearListMenuItem.addSelectionListener(new SelectionAdapter() {
                          public void widgetSelected(SelectionEvent e) {
                              DevicesGuiTree.getDevicesTreeInstance().clearGuiTree();
                          }
                        });
                        
                        //Lock/unlock device list
                        final MenuItem[] lockUnlockMenItem=new MenuItem[1];
                        
                        //Sync with remote
                        final MenuItem[] syncRemoteDevList=new MenuItem[1];
                        
                        //Separator, only in NMP client mode
                        if(glanw.al.nmpClientMode){
                            //Separator
                            new MenuItem(editMenu, SWT.SEPARATOR);
                            //Lock/unlock device list
                            lockUnlockMenItem[0]=new MenuItem(editMenu,SWT.PUSH);
                            // These items exist only in client mode. The one-element arrays above
                            // let the final listener code reach them and stay null in local mode,
                            // which is why menuShown checks them for null. The text set here is
                            // only a start value; menuShown sets it from the actual lock state
                            // each time the menu opens.
                            lockUnlockMenItem[0].setText(glanw.al.bundle.getString("nmpClient.unlockDevList"));
                            lockUnlockMenItem[0].addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  DevicesGuiTree.getDevicesTreeInstance().toggleDeviceListLock(false);
                              }
                            });
                            // Rights are read again in menuShown, so this only covers the time
                            // before the menu is first opened.
                            lockUnlockMenItem[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                            
                            //Separator
                            new MenuItem(editMenu, SWT.SEPARATOR);
                            //Sync with remote - READ
                            fileItem=new MenuItem(editMenu,SWT.PUSH);
                            fileItem.setText(glanw.al.bundle.getString("nmpClient.devListSyncCommand_1"));
                            fileItem.addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  // The two sync entries differ in the first constructor flag
                                  // (true here) and the last open argument (false here). The write
                                  // entry below uses the opposite values.
                                  new ClientDeviceListOperations(true, false).openDeviceListSyncInterface(sShell, false, true, false);
                              }
                            });
                            //Sync with remote - WRITE
                            syncRemoteDevList[0]=new MenuItem(editMenu,SWT.PUSH);
                            syncRemoteDevList[0].setText(glanw.al.bundle.getString("nmpClient.devListSyncCommand_2"));
                            syncRemoteDevList[0].addSelectionListener(new SelectionAdapter() {
                              public void widgetSelected(SelectionEvent e) {
                                  // Only the write direction is gated by edit rights, here and in
                                  // menuShown. The read entry above stays enabled.
                                  new ClientDeviceListOperations(false, false).openDeviceListSyncInterface(sShell, false, true, true);
                              }
                            });
                            syncRemoteDevList[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                        }
                        
                        //Adding menu listeners
                        
                        editMenu.addMenuListener(new MenuAdapter() {
                            
                            // Recomputes labels and enabled states every time the Edit menu opens,
                            // from current focus and selection. Click handlers above still check
                            // permissions on their own.
                            @Override
                            public void menuShown(MenuEvent e) {
                                TreeItem ti[]=null;
                                
                                if (statisticsTable.isFocusControl()) {
                                    
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        
                                        ti=new TreeItem[tmpTablItems.length];
                                        
                                        for(int i=0;i<tmpTablItems.length;i++) {
                                            // Same table-to-tree mapping as in the handlers, but
                                            // every row is looked up without a null or disposed
                                            // check.
                                            ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                        }
                                    }
                                } else {
                                    ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                }
                                
                                // Labels change only for a single top-level node, where
                                // "parentDeviceNode" is absent. A device gets the info.txt708
                                // wording, anything else the group wording. Any other selection
                                // keeps the text from the last time the menu was shown.
                                if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null &&
                                        ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    editDescItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt708")+"\t [F2]");
                                    deleteMenuItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del")+"\t [DEL]");
                                } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null &&
                                        !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                    editDescItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.grp.txt2")+"\t [F2]");
                                    deleteMenuItem.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.del")+"\t [DEL]");
                                }
                                
                                if(ti!=null && ti.length!=0) {
                                    if(ti.length==1) {
                                        // For one item, every action needs a "node" entry and no
                                        // "parentDeviceNode". Items below a device therefore get
                                        // no edit, copy, cut, paste or delete from this menu.
                                        editDescItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                        copyMenuItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                        // Cut and Paste are also off while the table has focus,
                                        // because their handlers only send keys to the tree.
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null):false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null):false);
                                        deleteMenuItem.setEnabled(ti[0].getData("node")!=null && ti[0].getData("parentDeviceNode")==null);
                                    } else if(ti.length>1) {
                                        // With several items, Copy and Delete stay available, Edit
                                        // description is off, and Cut/Paste depend only on focus.
                                        editDescItem.setEnabled(false);
                                        copyMenuItem.setEnabled(true);
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        deleteMenuItem.setEnabled(true);
                                    } else {
                                        editDescItem.setEnabled(false);
                                        deleteMenuItem.setEnabled(false);
                                        cutMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                        pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                    }
                                } else {
                                    // With nothing selected, only Paste can be enabled, and only
                                    // when the tree (not the table) has focus.
                                    editDescItem.setEnabled(false);
                                    copyMenuItem.setEnabled(false);
                                    cutMenuItem.setEnabled(false);
                                    pasteMenuItem.setEnabled((!statisticsTable.isFocusControl())?true:false);
                                    deleteMenuItem.setEnabled(false);
                                }
                                
                                if(glanw.al.nmpClientMode) {
                                    
                                    if(lockUnlockMenItem[0]!=null) {
                                        // The label names the action the toggle will perform: a
                                        // locked list offers "unlock", an unlocked one offers
                                        // "lock".
                                        lockUnlockMenItem[0].setText(DevicesList.getDevicesListInstance().isDeviceListLocked()?
                                                glanw.al.bundle.getString("nmpClient.unlockDevList"):
                                                glanw.al.bundle.getString("nmpClient.lockDevList"));
                                        // Lock toggling and remote write follow the current device
                                        // list edit rights, re-read on every opening.
                                        lockUnlockMenItem[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                                    }
                                    
                                    if(syncRemoteDevList[0]!=null) {
                                        syncRemoteDevList[0].setEnabled(ClientLoginManager.getInstance().getDeviceListEditRights());
                                    }
                                    
                                }
                                
                            }
                        });
                        
                        
                                                     /**
                                                     * MENU SETUP | DATA POLLING MENU
                                                     *
                                                     */
                        
                    //Data polling menu header
                          
                    MenuItem dataPollMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                    dataPollMenuHeader.setText(glanw.al.bundle.getString("main.menu.dataPolling"));
              
                      //Data polling menu
                      Menu dataPollMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                      dataPollMenuHeader.setMenu(dataPollMenu);
                      
                          //Selected only
                          final MenuItem pollSelectedMenuItem=new MenuItem(dataPollMenu,SWT.PUSH);
                          pollSelectedMenuItem.setText(glanw.al.bundle.getString("poll.sel")+"\t [F5]");
                          pollSelectedMenuItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                
                                ArrayList<DevicesLogicTree.TreeNode> treeNodes=null;
                                
                                // From the table, every selected row is polled. From the tree,
                                // getSelectedNodes decides which nodes are included.
                                if (statisticsTable.isFocusControl()) {
                                    TableItem tmpTablItems[]=statisticsTable.getSelection();
                                    if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                        treeNodes=new ArrayList<DevicesLogicTree.TreeNode>();
                                        for(int i=0;i<tmpTablItems.length;i++)
                                            treeNodes.add((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node"));
                                    }
                                } else {
                                    treeNodes=DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true,true);
                                }
                                
                                // treeNodes stays null when the table has focus with nothing
                                // selected, and polling is then skipped.
                                if(treeNodes!=null)
                                    GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
                            }
                          });
                          
                          //Entire device list
                          MenuItem pollAllMenuItem=new MenuItem(dataPollMenu,SWT.PUSH);
                          pollAllMenuItem.setText(glanw.al.bundle.getString("poll.all"));
                          
                          if (appImages.get("poll_all_small") != null) {
                              pollAllMenuItem.setImage(appImages.get("poll_all_small"));
                          }
                          
                          pollAllMenuItem.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                
                                // Polls the whole list by passing its root nodes.
                                GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
                                
                            }
                          });
                          
                          dataPollMenu.addMenuListener(new MenuAdapter() {
                              
                              public void menuShown(MenuEvent e) {
                                  
                                  TreeItem ti[]=null;
                                  if (statisticsTable.isFocusControl()) {
                                      TableItem tmpTablItems[]=statisticsTable.getSelection();
                                      if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                          ti=new TreeItem[tmpTablItems.length];
                                          for(int i=0;i<tmpTablItems.length;i++)
                                              ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                      }
                                  } else {
                                      ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                  }
                                  
                                  // This item is enabled only for exactly one live item that has
                                  // either "node" or "parentDeviceNode", even though the handler
                                  // itself accepts several table rows. The icon is swapped with
                                  // the state, and each swap is skipped if its image is missing.
                                  if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ((ti[0].getData("node")!=null) || (ti[0].getData("parentDeviceNode")!=null))) {
                                      pollSelectedMenuItem.setEnabled(true);
                                      if(appImages.get("poll_selected_small")!=null) {
                                        pollSelectedMenuItem.setImage(appImages.get("poll_selected_small"));
                                      }
                                  } else {
                                      pollSelectedMenuItem.setEnabled(false);
                                      if(appImages.get("poll_selected_small_dis")!=null) {
                                        pollSelectedMenuItem.setImage(appImages.get("poll_selected_small_dis"));
                                      }
                                  }
                              }
                          });

                                                     /**
                                                     * MENU SETUP | INSERT MENU
                                                     *
                                                     */
                          
                          //Insert menu header
                                    
                          MenuItem insertMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                          insertMenuHeader.setText(glanw.al.bundle.getString("main.menu.insert"));
                        
                            //Insert menu
                            Menu insertMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                            insertMenuHeader.setMenu(insertMenu);
                            
                                //Add new device
                                final MenuItem addNewDevMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                addNewDevMenuItem.setText(glanw.al.bundle.getString("main.menu.add.addNew"));
                                
                                if (appImages.get("add_device_small") != null) {
                                      addNewDevMenuItem.setImage(appImages.get("add_device_small"));
                                }
                                
                                addNewDevMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                        GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(sShell);
                                  }
                                });
                                
                                //Add group
                                final MenuItem addNewGrpMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                addNewGrpMenuItem.setText(glanw.al.bundle.getString("popup.grp.txt3"));
                                
                                if (appImages.get("add_group_small") != null) {
                                      addNewGrpMenuItem.setImage(appImages.get("add_group_small"));
                                }
                                
                                addNewGrpMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                      // The new group is created with a fixed name and then put
                                      // straight into description editing, so the user can rename
                                      // it at once.
                                      DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(DevicesGuiTree.getDevicesTreeInstance().addTreeGroup("new group"));
                                  }
                                });
                                
                            //Separator
                            new MenuItem(insertMenu, SWT.SEPARATOR);
                            
                                //Discover devices
                                final MenuItem[] devDiscMenuItem=new MenuItem[1];
                                
                                // Built unconditionally, so the null check in menuShown never
                                // fails for this item.
                                devDiscMenuItem[0]=new MenuItem(insertMenu,SWT.PUSH);
                                devDiscMenuItem[0].setText(glanw.al.bundle.getString("info.txt810"));
                                
                                if (appImages.get("discovery_small") != null) {
                                      devDiscMenuItem[0].setImage(appImages.get("discovery_small"));
                                }
                                
                                devDiscMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    // The three discovery entries differ only in the five flags:
                                    // this one sets the first three, SNMP sets the fourth,
                                    // MSP-1000 sets the fifth.
                                    DeviceDiscovery.getInstance().discover(true,true,true, false, false);
                                  }
                                });
                                
                                //Discover devices SNMP
                                final MenuItem snmpDiscMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                snmpDiscMenuItem.setText(glanw.al.bundle.getString("main.menu.devS.snmpDis")+" (SNMP v1/v2c)");
                                
                                if (appImages.get("discovery_small") != null) {
                                      snmpDiscMenuItem.setImage(appImages.get("discovery_small"));
                                }
                                
                                snmpDiscMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                      DeviceDiscovery.getInstance().discover(false,false,false,true, false);
                                  }
                                });
                                
                                //MSP-1000 discovery
                                final MenuItem msp1000DiscoveryMenuItem=new MenuItem(insertMenu,SWT.PUSH);
                                msp1000DiscoveryMenuItem.setText(glanw.al.bundle.getString("msp1000Platform.ipDiscovery"));
                                
                                if (appImages.get("discovery_small") != null) {
                                    msp1000DiscoveryMenuItem.setImage(appImages.get("discovery_small"));
                                }
                                
                                msp1000DiscoveryMenuItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    DeviceDiscovery.getInstance().discover(false,false,false,false,true);
                                  }
                                });
                                
                            //Separator
                            new MenuItem(insertMenu, SWT.SEPARATOR);
                            
                                //Scan
                                final MenuItem scanIpMenUItem=new MenuItem(insertMenu,SWT.PUSH);
                                scanIpMenUItem.setText(glanw.al.bundle.getString("main.menu.devS.scan"));
                                
                                scanIpMenUItem.addSelectionListener(new SelectionAdapter() {
                                  public void widgetSelected(SelectionEvent e) {
                                    IpRangeScanner.getIpRangeScanner().networkScannerWindow(sShell);
                                  }
                                });
                            
                                //Adding listeners
                                
                                insertMenu.addMenuListener(new MenuAdapter() {
                                    
                                    public void menuShown(MenuEvent e) {
                                        
                                        // Unlike Edit, local mode needs no admin login here; all
                                        // Insert entries are enabled. In client mode they need
                                        // device list edit rights and an unlocked list.
                                        boolean enableItems=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true;

                                        addNewDevMenuItem.setEnabled(enableItems);
                                        addNewGrpMenuItem.setEnabled(enableItems);
                                        msp1000DiscoveryMenuItem.setEnabled(enableItems);
                                        snmpDiscMenuItem.setEnabled(enableItems);
                                        if(devDiscMenuItem[0]!=null)
                                            devDiscMenuItem[0].setEnabled(enableItems);
                                        scanIpMenUItem.setEnabled(enableItems);
                                    }
                                });
                                
                                                     /**
                                                     * MENU SETUP | DEVICE CONFIGURATION MENU
                                                     *
                                                     */

                                //Device configuration menu header
                                          
                                MenuItem configureMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                configureMenuHeader.setText(glanw.al.bundle.getString("main.menu.devConfig"));
                                
                                //Device configuration menu
                                Menu configureMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                configureMenuHeader.setMenu(configureMenu);
                                
                                    //All devices
                                    MenuItem globalDevConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    globalDevConfMenuItem.setText(glanw.al.bundle.getString("main.menu.allDev"));
                                    
                                    //Global devices menu
                                    Menu globalDevConfMenuSubmenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                    globalDevConfMenuItem.setMenu(globalDevConfMenuSubmenu);
                                    
                                        //All devices - Communication settings
                                        final MenuItem commSettMenuItem=new MenuItem(globalDevConfMenuSubmenu,SWT.PUSH);
                                        commSettMenuItem.setText(glanw.al.bundle.getString("main.menu.allDev.comm"));
                                        commSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(sShell, null);
                                          }
                                        });
                                        
                                    //Current device
                                    final MenuItem currentDevConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    currentDevConfMenuItem.setText(glanw.al.bundle.getString("main.menu.currentDev"));
                                        
                                    //Current group
                                    final MenuItem currentGrpConfMenuItem=new MenuItem(configureMenu,SWT.CASCADE);
                                    currentGrpConfMenuItem.setText(glanw.al.bundle.getString("main.menu.currentGrp"));
                                    
                                    //Adding menu listeners
                                    
                                    configureMenu.addMenuListener(new MenuAdapter() {
                                        
                                        public void menuShown(MenuEvent e) {
                                            TreeItem ti[]=null;
                                            // Communication settings use the Insert rule: always
                                            // in local mode, in client mode only with edit rights
                                            // and an unlocked list.
                                            commSettMenuItem.setEnabled(glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true);
                                            
                                            //Submenus are rebuilt for the current selection
                                            if(currentDevConfMenuItem.getMenu()!=null) currentDevConfMenuItem.getMenu().dispose();
                                            currentDevConfMenuItem.setMenu(null);
                                            if(currentGrpConfMenuItem.getMenu()!=null) currentGrpConfMenuItem.getMenu().dispose();
                                            currentGrpConfMenuItem.setMenu(null);
                                            
                                            // Same table-to-tree mapping as in the Edit menu
                                            // listener.
                                            if (statisticsTable.isFocusControl()) {
                                                
                                                TableItem tmpTablItems[]=statisticsTable.getSelection();
                                                
                                                if(tmpTablItems!=null && tmpTablItems.length!=0) {
                                                    ti=new TreeItem[tmpTablItems.length];
                                                    for(int i=0;i<tmpTablItems.length;i++) {
                                                        ti[i]=((DevicesLogicTree.TreeNode)tmpTablItems[i].getData("node")).getNodeTreeItem();
                                                    }
                                                }
                                            } else {
                                                ti=DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
                                            }
                                            
                                            if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                                    ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                                
                                                // A single device gets a DROP_DOWN submenu built for
                                                // its node under "Current device". The group entry
                                                // is disabled and keeps no submenu.
                                                currentDevConfMenuItem.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false,true,SWT.DROP_DOWN,((DevicesLogicTree.TreeNode)ti[0].getData("node")),null));
                                                currentDevConfMenuItem.setEnabled(true);
                                                currentGrpConfMenuItem.setEnabled(false);
                                                
                                            } else if(ti!=null && ti.length==1 && ti[0]!=null && !ti[0].isDisposed() && ti[0].getData("node")!=null &&
                                                    !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) {
                                                
                                                // A single non-device node gets the submenu under
                                                // "Current group" instead, and the device entry is
                                                // disabled.
                                                currentGrpConfMenuItem.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false,true,SWT.DROP_DOWN,((DevicesLogicTree.TreeNode)ti[0].getData("node")),null));
                                                currentDevConfMenuItem.setEnabled(false);
                                                currentGrpConfMenuItem.setEnabled(true);
                                                
                                            } else {
                                                
                                                // With no selection or several items, both entries
                                                // are disabled and, after the dispose above, have no
                                                // submenu.
                                                currentDevConfMenuItem.setEnabled(false);
                                                currentGrpConfMenuItem.setEnabled(false);
                                            }
                                        }
                                    });

                                                     /**
                                                     * MENU SETUP | VIEW MENU
                                                     *
                                                     */

                                      //View menu header
                                                
                                      MenuItem viewMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                      viewMenuHeader.setText(glanw.al.bundle.getString("main.menu.view"));
                                    
                                        //View menu
                                        Menu viewMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                        viewMenuHeader.setMenu(viewMenu);
                                        
                                            //Unpin variable info
                                            MenuItem unpinVisMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                            unpinVisMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upVis"));
                                            unpinVisMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                // Toggle: with no window the part is unpinned and
                                                // "position" is stored under mainWinVisLoc;
                                                // otherwise the window is closed and "together" is
                                                // stored. The Topology and Log entries below follow
                                                // the same pattern with their own keys.
                                                if(shellVis==null){
                                                  createUnpinnedVisualInfoWindow();
                                                  glanw.al.getApplicationConfigData().put("mainWinVisLoc","position");
                                                }
                                                else {
                                                  // A shell that is already disposed but still
                                                  // referenced is only cleared here, so this click
                                                  // records "together" without reopening anything.
                                                  if(shellVis!=null&&!shellVis.isDisposed())
                                                    shellVis.close();
                                                  else
                                                    shellVis=null;
                                                  
                                                  glanw.al.getApplicationConfigData().put("mainWinVisLoc","together");
                                                }
                                              }
                                            });
                                            // Standard variant: the item is still created, but
                                            // disabled and marked with the "pro" image when that
                                            // image exists. Several Tools entries below use the
                                            // same pattern.
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              unpinVisMenuItem.setEnabled(false);
                                              if(appImages.get("pro")!=null)
                                                  unpinVisMenuItem.setImage(appImages.get("pro"));
                                            }
                                            
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              
                                                //Unpin topology
                                                MenuItem unpinTopologyMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                                unpinTopologyMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upTopology"));
                                                unpinTopologyMenuItem.addSelectionListener(new SelectionAdapter() {
                                                  public void widgetSelected(SelectionEvent e) {
                                                    
                                                    if(shellTopology==null){
                                                        createUnpinnedTopologyWindow();
                                                        glanw.al.getApplicationConfigData().put("mainWinTopologyLoc","position");
                                                    }
                                                    else {
                                                      if(shellTopology!=null&&!shellTopology.isDisposed())
                                                        shellTopology.close();
                                                      else
                                                        shellTopology=null;
                                                      
                                                      glanw.al.getApplicationConfigData().put("mainWinTopologyLoc","together");
                                                    }
                                                  }
                                                });
                                            }
                                          
                                            //Unpin log
                                            MenuItem unpinLogMenuItem=new MenuItem(viewMenu,SWT.PUSH);
                                            unpinLogMenuItem.setText(glanw.al.bundle.getString("main.menu.view.upLog"));
                                            unpinLogMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                if(shellLog==null){
                                                  createUnpinnedLogWindow();
                                                  glanw.al.getApplicationConfigData().put("mainWinTxtLoc","position");
                                                }
                                                else {
                                                  if(shellLog!=null&&!shellLog.isDisposed())
                                                    shellLog.close();
                                                  else
                                                    shellLog=null;
                                                  
                                                  glanw.al.getApplicationConfigData().put("mainWinTxtLoc","together");
                                                }
                                              }
                                            });
                                            if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                              unpinLogMenuItem.setEnabled(false);
                                              if(appImages.get("pro")!=null)
                                                  unpinLogMenuItem.setImage(appImages.get("pro"));
                                            }
                                            
                                            //Move log to tab
                                            final MenuItem logToTab=new MenuItem(viewMenu,SWT.PUSH);
                                            logToTab.setText(tabbedLog?glanw.al.bundle.getString("info.txt1015"):glanw.al.bundle.getString("info.txt1014"));
                                            logToTab.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                
                                                // The log can be moved to a tab only while it is not
                                                // in its own window; otherwise a message box
                                                // explains this.
                                                if(shellLog==null) {
                                                  
                                                    // logTabItem null means the log is in the sash, so
                                                    // this branch moves it into a new tab.
                                                    if(logTabItem==null) {
                                                      logTabItem=new CTabItem(dataTabFolder,SWT.NONE);
                                                      logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
                                                      // Weights are saved only when the sash reports
                                                      // exactly two, so they can later be given back to
                                                      // setWeights unchanged. Otherwise the earlier values
                                                      // are kept, 80/20 at first.
                                                      if(dataSashForm.getWeights().length==2) {
                                                          sashLogPrcA=dataSashForm.getWeights()[0];
                                                          sashLogPrcB=dataSashForm.getWeights()[1];
                                                      }
                                                      // The sash shows only the tab folder while the log
                                                      // is tabbed.
                                                      dataSashForm.setMaximizedControl(dataTabFolder);
                                                      // The log composite must be reparented into the
                                                      // folder before setControl, because CTabItem accepts
                                                      // only a control whose parent is its own folder.
                                                      // Reparenting needs platform support
                                                      // (Control.isReparentable).
                                                      logComposite.setParent(dataTabFolder);
                                                      logTabItem.setControl(logComposite);
                                                      
                                                      dataSashForm.layout();
                                                      
                                                      tabbedLog=true;
                                                      logToTab.setText(glanw.al.bundle.getString("info.txt1015"));
                                                    } else {
                                                      
                                                      // Selects the first tab before the log leaves the
                                                      // folder. The folder hides controls of tabs that are
                                                      // not selected, which is why the composite is made
                                                      // visible again below.
                                                      dataTabFolder.setSelection(0);
                                                      
                                                        // The order matters: back into the sash and visible,
                                                        // then the sash is unmaximized, then the saved
                                                        // weights are applied. setWeights must get exactly
                                                        // one value per sash child, two here, or SWT throws
                                                        // IllegalArgumentException.
                                                        logComposite.setParent(dataSashForm);
                                                        logComposite.setVisible(true);
                                                        dataSashForm.setMaximizedControl(null);
                                                        dataSashForm.setWeights(new int[]{sashLogPrcA,sashLogPrcB});
                                                      
                                                      dataSashForm.layout();
                                                      
                                                      // The tab item is disposed only after its composite
                                                      // has left the folder. Clearing the field and the
                                                      // flag makes the next click take the "move into tab"
                                                      // branch again.
                                                      logTabItem.dispose();
                                                      logTabItem=null;
                                                      tabbedLog=false;
                                                      logToTab.setText(glanw.al.bundle.getString("info.txt1014"));
                                                    }
                                                } else{
                                                  MessageBox mb=new MessageBox(sShell,SWT.ICON_INFORMATION);
                                                  mb.setText("NMP");
                                                  mb.setMessage(glanw.al.bundle.getString("info.txt1013"));
                                                  mb.open();
                                                }
                                              }
                                            });
                                            // Professional variant only: this entry forwards to
                                            // the topology manager's own tool item.
                                            if(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
                                                new MenuItem(viewMenu, SWT.SEPARATOR);
                                                
                                                final MenuItem unallocatedToplogyElements=new MenuItem(viewMenu,SWT.PUSH);
                                                unallocatedToplogyElements.setText(glanw.al.bundle.getString("info.txt1029"));
                                                unallocatedToplogyElements.addSelectionListener(new SelectionAdapter() {
                                                  public void widgetSelected(SelectionEvent e) {
                                                    
                                                    // Same guard as in the View menu listener. The tool
                                                    // item must exist, be enabled and sit in a visible
                                                    // bar. It is then selected and sent a Selection
                                                    // event; SWT builds an empty Event when null is
                                                    // passed.
                                                    if(tm!=null && tm.unallocatedElementsToolItem!=null && !tm.unallocatedElementsToolItem.isDisposed() && tm.unallocatedElementsToolItem.isEnabled() && tm.unallocatedElementsToolItem.getParent().isVisible()) {
                                                        tm.unallocatedElementsToolItem.setSelection(true);
                                                        tm.unallocatedElementsToolItem.notifyListeners(SWT.Selection, null);
                                                    }
                                                    
                                                  }
                                                });
                                                
                                                viewMenu.addMenuListener(new MenuAdapter() {
                                                    
                                                    public void menuShown(MenuEvent e) {
                                                        // Re-evaluated on each opening, because the topology
                                                        // manager and its tool bar can appear or change
                                                        // after the menu was built.
                                                        unallocatedToplogyElements.setEnabled(tm!=null && tm.unallocatedElementsToolItem!=null && !tm.unallocatedElementsToolItem.isDisposed() && tm.unallocatedElementsToolItem.isEnabled() && tm.unallocatedElementsToolItem.getParent().isVisible());
                                                    }
                                                });
                                                
                                            }

                                          
                                                     /**
                                                     * MENU SETUP | TOOLS MENU
                                                     *
                                                     */
                                                    
                                  //Tools menu header
                                            
                                  MenuItem toolsMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                  toolsMenuHeader.setText(glanw.al.bundle.getString("main.menu.tools"));
                                
                                    //Tools menu
                                    Menu toolsMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                    toolsMenuHeader.setMenu(toolsMenu);
                                    
                                        //Report generator
                                        final MenuItem reportMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        reportMenuItem.setText(glanw.al.bundle.getString("main.menu.tools.inventory"));
                                        reportMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                            
                                              // Inventory report window; parented to the main
                                              // shell like the other tools.
                                              glanw.displayStockTakingListWindow(sShell);
                                              
                                          }
                                        });
                                        
                                        if (appImages.get("inventory_small") != null) {
                                            reportMenuItem.setImage(appImages.get("inventory_small"));
                                        }
                                        // Runs after the icon was set, so in the standard variant
                                        // the "pro" image replaces the inventory icon and the item
                                        // is disabled.
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                          reportMenuItem.setEnabled(false);
                                          if(appImages.get("pro")!=null)
                                              reportMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Scheduler viewer
                                        MenuItem scheduleViewerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        scheduleViewerMenuItem.setText(glanw.al.bundle.getString("info.txt734"));
                                        
                                        if (appImages.get("scheduler_small") != null) {
                                            scheduleViewerMenuItem.setImage(appImages.get("scheduler_small"));
                                        }
                                        
                                        scheduleViewerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new SchedulerGui(sShell);
                                          }
                                        });                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                          scheduleViewerMenuItem.setEnabled(false);
                                          if(appImages.get("pro")!=null)
                                              scheduleViewerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Switch password changer
                                        MenuItem switchPassChangerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchPassChangerMenuItem.setText(glanw.al.bundle.getString("info.txt725"));
                                        switchPassChangerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new Window(sShell, null);
                                          }
                                        });
                                        // Order matters: the rights-based state is set first, and
                                        // the standard-variant block below can only switch it off.
                                        switchPassChangerMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            // Standard variant always wins over the login state
                                            // set just above.
                                            switchPassChangerMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                              switchPassChangerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Search tool
                                        MenuItem searchToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        searchToolMenuItem.setText(glanw.al.bundle.getString("info.txt706"));
                                        
                                        if (appImages.get("search_small") != null) {
                                            searchToolMenuItem.setImage(appImages.get("search_small"));
                                        }
                                        
                                        searchToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                            // The window opens only when the static
                                            // DeviceSearchTool.dst is null. The new instance goes
                                            // to this.dst, and whether the static field ever gets
                                            // set depends on DeviceSearchTool. The search window
                                            // gets the device tree from DevicesGuiTree.
                                            if(DeviceSearchTool.dst==null){
                                              dst=new DeviceSearchTool();
                                              dst.displayDeviceSearchToolWindow(menuBar.getShell(),DevicesGuiTree.getDevicesTreeInstance().getGuiTree());
                                            }
                                          }
                                        });
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            searchToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                searchToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //RMA replacement scanner tool
                                        MenuItem rmaScannerToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        rmaScannerToolMenuItem.setText(glanw.al.bundle.getString("info.txt1172"));
                                        rmaScannerToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              // The scanner is opened without a preset argument
                                              // (null) and with false as its window flag.
                                              new RmaIpRangeScanner(null).openRmaIpRangeScannerWindow(sShell, false);
                                          }
                                        });
                                        
                                        //RMA replacement configuration tool
                                        MenuItem rmaConfiguratorToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        rmaConfiguratorToolMenuItem.setText(glanw.al.bundle.getString("info.txt1173"));
                                        rmaConfiguratorToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new RmaConfigurator().displayWindow(sShell);
                                          }
                                        });
                                        
                                        // Both RMA tools are disabled together in the standard
                                        // variant. In other variants they are always enabled.
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            rmaScannerToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                rmaScannerToolMenuItem.setImage(appImages.get("pro"));
                                            
                                            rmaConfiguratorToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                rmaConfiguratorToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Switch VLAN changer
                                        MenuItem switchVlanChangerMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchVlanChangerMenuItem.setText(glanw.al.bundle.getString("info.txt735"));
                                        switchVlanChangerMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              new SwitchAllVlanChange().displayVlanSettingsWindow(sShell);
                                          }
                                        });
                                        // The VLAN changer uses device data edit rights in client
                                        // mode, not device list rights, and admin login in local
                                        // mode.
                                        switchVlanChangerMenuItem.setEnabled(glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceDataEditRights():glanw.al.getAdminLoggedStatus());
                                        
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            switchVlanChangerMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                switchVlanChangerMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Switch VLAN tool
                                        MenuItem switchVlanToolMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                        switchVlanToolMenuItem.setText("VLANs");
                                        switchVlanToolMenuItem.addSelectionListener(new SelectionAdapter() {
                                          public void widgetSelected(SelectionEvent e) {
                                              
                                              // Opened only while vmv is null. Nothing in this
                                              // menu sets it back, so later clicks do nothing
                                              // after the first.
                                              if(vmv==null) {
                                                  vmv=new VlanManagerViewer();
                                                  vmv.open(sShell);
                                              }
                                              
                                          }
                                        });
                                        if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                            switchVlanToolMenuItem.setEnabled(false);
                                            if(appImages.get("pro")!=null)
                                                switchVlanToolMenuItem.setImage(appImages.get("pro"));
                                        }
                                        
                                        //Separator
                                        new MenuItem(toolsMenu, SWT.SEPARATOR);
                                        
                                        //Update control center
                                            final MenuItem[] updateMenuItem=new MenuItem[1];

                                          //User manager
                                          final MenuItem[] userManagerMenuItem=new MenuItem[1];
                                          
                                          //Access control list editor
                                          final MenuItem[] aclMenuItem=new MenuItem[1];
                                          
                                          //NMP server status
                                          final MenuItem[] nmpServerStatusMenuItem=new MenuItem[1];
                                        
                                        //NMP client tools
                                        if(glanw.al.nmpClientMode){
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Device configurations viewer
                                            MenuItem logMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                            logMenuItem.setText(glanw.al.bundle.getString("nmpClient.tool.devConfigurationsViewer"));
                                            logMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientDeviceConfigurationsViewer(false).openToolWindow(sShell, null);
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //User manager
                                            userManagerMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            userManagerMenuItem[0].setText(glanw.al.bundle.getString("nmpClient.tool.userManager"));
                                            // Enabled only when getRights() returns 0. The tools
                                            // menu listener applies the same test again on every
                                            // opening.
                                            userManagerMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                            userManagerMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientUserManager(sShell);
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Access control list editor
                                            aclMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            aclMenuItem[0].setText("Device List ACL");
                                            // Same rights test as the user manager, re-checked on
                                            // every opening.
                                            aclMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                            aclMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  
                                                  // Besides the rights test that enables the item, the
                                                  // click also needs device list edit rights and an
                                                  // unlocked list. The same two warning texts as in
                                                  // the Edit menu are used.
                                                  boolean doIt=glanw.al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights()&&!DevicesList.getDevicesListInstance().isDeviceListLocked():true;
                                                  if(doIt) {
                                                      new AclEditor().openAclEditor(sShell);
                                                  } else {
                                                      String message=ClientLoginManager.getInstance().getDeviceListEditRights()?glanw.al.bundle.getString("info.txt1149"):glanw.al.bundle.getString("info.txt1148");
                                                      MsgBox.displayBox(sShell,SWT.ICON_WARNING|SWT.OK,glanw.al.bundle.getString("info.txt1150"),message);
                                                  }
                                                  
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //Edit current user account
                                            logMenuItem=new MenuItem(toolsMenu,SWT.PUSH);
                                            logMenuItem.setText(glanw.al.bundle.getString("nmpClient.tool.editAccount"));
                                            logMenuItem.addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  // Opens the account editor for the logged-in user's
                                                  // database id.
                                                  new NmpClientAccountEditor(sShell, null, ClientLoginManager.getInstance().getUserDbId());
                                              }
                                            });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //DHCP autoconfig tool
                                            MenuItem dhcpAutoconfigHeader=new MenuItem(toolsMenu,SWT.CASCADE);
                                            dhcpAutoconfigHeader.setText(glanw.al.bundle.getString("dhcpAutoconfigTool"));
                                            
                                                //DHCP autoconfig menu
                                                Menu dhcpAutoconfigMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                                dhcpAutoconfigHeader.setMenu(dhcpAutoconfigMenu);
                                                
                                                    //Prepare autoconfig configuration file
                                                    MenuItem dhcpAutoconfigPrepareCfgItem = new MenuItem(dhcpAutoconfigMenu, SWT.PUSH);
                                                    dhcpAutoconfigPrepareCfgItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.createConfigurationFile"));
                                                    dhcpAutoconfigPrepareCfgItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                        new DhcpAutoconfigMasterConfiguration().openConfigurationCreator(sShell);
                                                      }
                                                    });

                                                    //Edit autoconfig configuration file
                                                    MenuItem dhcpAutoconfigEditCfgItem = new MenuItem(dhcpAutoconfigMenu, SWT.PUSH);
                                                    dhcpAutoconfigEditCfgItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.editConfigurationFile"));
                                                    dhcpAutoconfigEditCfgItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                        new DhcpAutoconfigMasterConfiguration().openConfigurationEditor(sShell);
                                                      }
                                                    });

                                                    //Separator
                                                    new MenuItem(dhcpAutoconfigMenu, SWT.SEPARATOR);
                                                    
                                                    //Autoconfig files uploader
                                                    MenuItem dhcpAutoconfigUploaderItem=new MenuItem(dhcpAutoconfigMenu,SWT.PUSH);
                                                    dhcpAutoconfigUploaderItem.setText(glanw.al.bundle.getString("dhcpAutoconfigTool.files"));
                                                    dhcpAutoconfigUploaderItem.addSelectionListener(new SelectionAdapter() {
                                                      public void widgetSelected(SelectionEvent e) {
                                                          // The upload window connects to the server address
                                                          // known to ClientCommands, using the FTP settings
                                                          // held in ServerConfigurations, and starts in the
                                                          // remote folder DHCPAutoconfigFiles.
                                                          FtpClientGui ftpClient = new FtpClientGui(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpUser, ServerConfigurations.ftpPass, "DHCPAutoconfigFiles", ServerConfigurations.ftpPort);
                                                          ftpClient.openFtpClientGui(sShell, glanw.al.bundle.getString("dhcpAutoconfigTool.files"));
                                                      }
                                                    });
                                            
                                            //Separator
                                            new MenuItem(toolsMenu, SWT.SEPARATOR);
                                            
                                            //NMP server status
                                            nmpServerStatusMenuItem[0]=new MenuItem(toolsMenu,SWT.PUSH);
                                            // No enabled state is set here; the tools menu
                                            // listener sets it when the menu first opens.
                                            nmpServerStatusMenuItem[0].setText("NMP Server - "+glanw.al.bundle.getString("global.status"));
                                            nmpServerStatusMenuItem[0].addSelectionListener(new SelectionAdapter() {
                                              public void widgetSelected(SelectionEvent e) {
                                                  new NmpClientServerStatusViewer(sShell);
                                              }
                                            });
                                            
                                        }
                                        
                                        //Adding listeners
                                        toolsMenu.addMenuListener(new MenuAdapter() {
                                            
                                            public void menuShown(MenuEvent e) {
                                                
                                                if(userManagerMenuItem[0]!=null)
                                                    userManagerMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                                
                                                if(aclMenuItem[0]!=null)
                                                    aclMenuItem[0].setEnabled(ClientLoginManager.getInstance().getRights()==0);
                                                
                                                if(nmpServerStatusMenuItem[0]!=null)
                                                    nmpServerStatusMenuItem[0].setEnabled((ClientLoginManager.getInstance().getRights()==0)||(ClientLoginManager.getInstance().getRights()==1));
                                                
                                                if(updateMenuItem[0]!=null && !glanw.al.nmpClientMode)
                                                    updateMenuItem[0].setEnabled(Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod());
                                                
                                            }
                                        });
                                        
                                                     /**
                                                     * MENU SETUP | BASIC SETTINGS MENU
                                                     *
                                                     */
                                        
                                    //Basic settings menu header
                                              
                                    MenuItem appSettMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                    appSettMenuHeader.setText(glanw.al.bundle.getString("main.menu.appSett"));
                                  
                                      //Basic settings menu
                                      Menu appSettMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                      appSettMenuHeader.setMenu(appSettMenu);
                                      
                                      
                                          //Settings menu items
                                          MenuItem appSettMenuItem=null;
                                          
                                          //Database and export
                                          if(!glanw.al.nmpClientMode){

                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText(glanw.al.bundle.getString("config.txt1"));
                                              
                                              if (appImages.get("settings_small") != null) {
                                                    appSettMenuItem.setImage(appImages.get("settings_small"));
                                              }
                                              
                                              appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    glanw.displayApplicationSettingsWindow(menuBar.getShell(),0);
                                                }
                                              });

                                          }
                                          
                                          //Basic device configuration
                                          appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                          appSettMenuItem.setText(glanw.al.bundle.getString("config.txt6"));
                                          
                                          if (appImages.get("settings_small") != null) {
                                                appSettMenuItem.setImage(appImages.get("settings_small"));
                                          }
                                          
                                          appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                          
                                          appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                                // Page index depends on the mode: 1 in local mode, 0
                                                // in client mode, because the first page is absent
                                                // for clients.
                                                glanw.displayApplicationSettingsWindow(menuBar.getShell(),!glanw.al.nmpClientMode?1:0);
                                            }
                                          });
                                          
                                          
                                          //Application settings
                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText(glanw.al.bundle.getString("main.menu.appSett"));
                                              if (appImages.get("settings_small") != null) 
                                                    appSettMenuItem.setImage(appImages.get("settings_small"));
                                              
                                              appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    // Application settings: page 2 locally, 1 in client
                                                    // mode.
                                                    glanw.displayApplicationSettingsWindow(menuBar.getShell(), !glanw.al.nmpClientMode?2:1);
                                                }
                                              });
                                          
                                          //Client settings
                                          appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                          // The label depends on the mode, but the page is always
                                          // the last one: 3 locally, 2 in client mode.
                                          appSettMenuItem.setText(glanw.al.nmpClientMode?glanw.al.bundle.getString("config.txt21_1"):glanw.al.bundle.getString("config.txt21"));
                                          if (appImages.get("settings_small") != null) 
                                                appSettMenuItem.setImage(appImages.get("settings_small"));
                                          appSettMenuItem.setEnabled(glanw.al.nmpClientMode?true:glanw.al.getAdminLoggedStatus());
                                          appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                                glanw.displayApplicationSettingsWindow(menuBar.getShell(),!glanw.al.nmpClientMode?3:2);
                                            }
                                          });
                                          
                                          // Production mode adds a double separator and the
                                          // production tools configurator below the settings.
                                          if(Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
                                              
                                              //Separator
                                              new MenuItem(appSettMenu, SWT.SEPARATOR);
                                              new MenuItem(appSettMenu, SWT.SEPARATOR);
                                              
                                              //Production tools configuration
                                              appSettMenuItem=new MenuItem(appSettMenu,SWT.PUSH);
                                              appSettMenuItem.setText("Production tools configurator");
                                              appSettMenuItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                    new ProductionToolsConfigurator().openConfigurator(sShell);
                                                }
                                              });
                                              
                                          }
                                          
                                                     /**
                                                     * MENU SETUP | HELP MENU
                                                     *
                                                     */

                                    //Help menu header
                                    
                                    MenuItem helpMenuHeader=new MenuItem(menuBar,SWT.CASCADE);
                                    helpMenuHeader.setText(glanw.al.bundle.getString("main.menu.help"));
                                  
                                      //Help menu
                                      Menu helpMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);
                                      helpMenuHeader.setMenu(helpMenu);
                                      
                                          //Help item
                                          MenuItem helpItem;
                                          
                                              //NMP manual
                                              helpItem=new MenuItem(helpMenu,SWT.CASCADE);
                                              helpItem.setText(glanw.al.bundle.getString("main.menu.help.appHelp"));
                                              
                                              if (appImages.get("help_small") != null) {
                                                  helpItem.setImage(appImages.get("help_small"));
                                              }
                                              
                                              //Languages
                                                  Menu manualsMenu=new Menu(menuBar.getShell(),SWT.DROP_DOWN);

                                                      //English
                                                      MenuItem manualEnItem=new MenuItem(manualsMenu,SWT.PUSH);
                                                      manualEnItem.setText(glanw.al.bundle.getString("nmpMaual")+" [EN]");
                                                      manualEnItem.addSelectionListener(new SelectionAdapter() {
                                                        public void widgetSelected(SelectionEvent e) {
                                                          openManual("EN");
                                                        }
                                                      });
                                                      
                                                  helpItem.setMenu(manualsMenu);
                                                  
                                              helpItem=new MenuItem(helpMenu,SWT.SEPARATOR);
                                              
                                              //Service & Support/Licensing
                                              helpItem=new MenuItem(helpMenu,SWT.PUSH);
                                              // In client mode the label gets a "Server " prefix.
                                              helpItem.setText(glanw.al.nmpClientMode?"Server "+glanw.al.bundle.getString("main.menu.help.licInf"):glanw.al.bundle.getString("main.menu.help.licInf"));
                                              helpItem.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent e) {
                                                  
                                                    // A new license window is opened only when the
                                                    // license manager reports none registered, so
                                                    // repeated clicks do not stack windows.
                                                    if(!Nmpv2LicenseManager.getLicenseManager().isLicenseManagerGUIRegistered())
                                                        new LicenseManagerGUI().openLicenseManagerGUI(sShell);
                                                }
                                              });
                                              
                                          helpItem=new MenuItem(helpMenu,SWT.SEPARATOR);
                                          
                                          //About
                                          helpItem=new MenuItem(helpMenu,SWT.PUSH);
                                          helpItem.setText(glanw.al.bundle.getString("main.menu.help.about"));
                                          
                                          helpItem.addSelectionListener(new SelectionAdapter() {
                                            public void widgetSelected(SelectionEvent e) {
                                              MessageBox mb=new MessageBox(sShell,SWT.ICON_INFORMATION);
                                              
                                              mb.setText(glanw.al.bundle.getString("main.menu.help.about")+" "+Versionization.getBrandingData("company")+" NMP");
                                              
                                              // Text built from branding data and ReleaseInfo, for
                                              // example "<company> NMP", then "version: nmp
                                              // <product version> (<cpu arch>)", an empty line and
                                              // the short contact text.
                                              mb.setMessage(Versionization.getBrandingData("company")+" NMP"
                                                    +"\nversion: nmp "+ReleaseInfo.getReleaseInfo().getProductVersion()+" ("+ReleaseInfo.getReleaseInfo().getCpuArchVersion()+")"
                                                    +"\n\n"
                                                    +Versionization.getBrandingData("short_contact"));
                                              
                                              mb.open();
                                            }
                                          });

  }

	/*
	 * Builds the main application toolbar: its tool items, their images and
	 * tooltips, the discovery and manuals drop-down menus, and the overflow
	 * (chevron) menu and logo canvas that sit beside it.
	 */
	private void createToolBar() {
		// Callers must set sShell, glanw, appImages and menuBar before this runs, because all of
		// them are read without null checks. The separator spans two columns so it runs across the
		// full shell, above both the cool bar and the logo cell placed after it.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = false;

		gridData.horizontalSpan = 2;

		Label separator = new Label(sShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(gridData);

		ToolItem ti;

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.horizontalAlignment = GridData.BEGINNING;
		CoolBar coolBar = new CoolBar(sShell, SWT.FLAT);
		coolBar.setLayoutData(gridData);

		// Tool bar
		toolBar = new ToolBar(coolBar, SWT.FLAT);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("info.txt1012"));
		// Every image is optional. A key missing from appImages leaves the item showing only its
		// text. Hot and disabled variants follow the same rule for every item below.
		if (appImages.get("load") != null)
			ti.setImage(appImages.get("load"));
		if (appImages.get("load_hot") != null)
			ti.setHotImage(appImages.get("load_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.file.impDev"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.importDeviceList(sShell, false);
			}
		});
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("global.save"));
		if (appImages.get("export") != null)
			ti.setImage(appImages.get("export"));
		if (appImages.get("export_hot") != null)
			ti.setHotImage(appImages.get("export_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.file.expDev"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.exportDeviceList(sShell, null);
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt1011"));
		if (appImages.get("pollAll") != null)
			ti.setImage(appImages.get("pollAll"));
		if (appImages.get("pollAll_hot") != null)
			ti.setHotImage(appImages.get("pollAll_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("poll.all"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
			}
		});
		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("poll.sel"));
		if (appImages.get("poll_selected") != null)
			ti.setImage(appImages.get("poll_selected"));
		if (appImages.get("poll_selected_hot") != null)
			ti.setHotImage(appImages.get("poll_selected_hot"));
		if (appImages.get("poll_selected_dis") != null)
			ti.setDisabledImage(appImages.get("poll_selected_dis"));

		ti.setToolTipText(glanw.al.bundle.getString("poll.sel"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ArrayList<TreeNode> treeNodes = null;
				// The selection comes from whichever view has focus. Table rows carry their
				// TreeNode under the "node" key. If the table has focus but nothing is selected,
				// treeNodes stays null and nothing is polled.
				if (statisticsTable.isFocusControl()) {
					TableItem[] tmpTablItems = statisticsTable.getSelection();
					if (tmpTablItems != null && tmpTablItems.length != 0) {
						treeNodes = new ArrayList<TreeNode>();
						for (int i = 0; i < tmpTablItems.length; i++) {
							treeNodes.add((TreeNode) tmpTablItems[i].getData("node"));
						}
					}
				} else {
					treeNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
				}
				if (treeNodes != null) {
					GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
				}
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("addNew.button"));
		if (appImages.get("addDev") != null)
			ti.setImage(appImages.get("addDev"));
		if (appImages.get("addDev_hot") != null)
			ti.setHotImage(appImages.get("addDev_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.add.addNew"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(sShell);
			}
		});
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("info.txt1010"));
		if (appImages.get("addGrp") != null)
			ti.setImage(appImages.get("addGrp"));
		if (appImages.get("addGrp_hot") != null)
			ti.setHotImage(appImages.get("addGrp_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("popup.grp.txt3"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(DevicesGuiTree.getDevicesTreeInstance().addTreeGroup("new group"));
			}
		});
		final Menu menuDiscovery = new Menu(toolBar.getShell(), SWT.POP_UP);
		final MenuItem itemDiscoveryMac = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoveryMac.setText(glanw.al.bundle.getString("info.txt810"));
		itemDiscoveryMac.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(true, true, true, false, false);
			}
		});
		final MenuItem itemDiscoverySnmp = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoverySnmp.setText(glanw.al.bundle.getString("main.menu.devS.snmpDis") + " (SNMP v1/v2c)");
		itemDiscoverySnmp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(false, false, false, true, false);
			}
		});
		final MenuItem itemDiscoveryMsp1000 = new MenuItem(menuDiscovery, SWT.PUSH);
		itemDiscoveryMsp1000.setText(glanw.al.bundle.getString("msp1000Platform.ipDiscovery"));
		itemDiscoveryMsp1000.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DeviceDiscovery.getInstance().discover(false, false, false, false, true);
			}
		});
		new MenuItem(menuDiscovery, SWT.SEPARATOR);
		final MenuItem itemIpScan = new MenuItem(menuDiscovery, SWT.PUSH);
		itemIpScan.setText(glanw.al.bundle.getString("main.menu.devS.scan"));
		itemIpScan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IpRangeScanner.getIpRangeScanner().networkScannerWindow(sShell);
			}
		});
		// Enablement is recomputed each time the menu opens, because edit rights and the list lock
		// can change after the toolbar is built. In client mode both conditions must hold. Outside
		// client mode the entries are always enabled.
		menuDiscovery.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent e) {
				boolean enableItem;
				if (glanw.al.nmpClientMode) {
					enableItem = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());
				} else {
					enableItem = true;
				}
				if (itemDiscoveryMac != null) {
					itemDiscoveryMac.setEnabled(enableItem);
				}
				itemDiscoveryMsp1000.setEnabled(enableItem);
				itemDiscoverySnmp.setEnabled(enableItem);
				itemIpScan.setEnabled(enableItem);
			}

			public void menuHidden(MenuEvent e) {
			}

		});
		ti = new ToolItem(toolBar, SWT.DROP_DOWN);
		ti.setText(glanw.al.nmpClientMode ? glanw.al.bundle.getString("info.txt1155") : glanw.al.bundle.getString("info.txt1155"));
		if (appImages.get("mac_discovery") != null)
			ti.setImage(appImages.get("mac_discovery"));
		if (appImages.get("mac_discovery_hot") != null)
			ti.setHotImage(appImages.get("mac_discovery_hot"));
		ti.setToolTipText(glanw.al.nmpClientMode ? glanw.al.bundle.getString("info.txt1155") : glanw.al.bundle.getString("info.txt1155"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// ARROW means the arrow part of the drop-down was clicked. The menu is placed
				// under the item's bottom-left corner, and that point is converted to display
				// coordinates because pop-up menus are positioned on screen. A click on the item
				// body runs discovery with all five flags set.
				if (e.detail == SWT.ARROW) {
					Rectangle rect = ((ToolItem) e.widget).getBounds();
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = toolBar.toDisplay(pt);
					menuDiscovery.setLocation(pt.x, pt.y);
					menuDiscovery.setVisible(true);
				} else {
					boolean enableItem;
					if (glanw.al.nmpClientMode) {
						enableItem = (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked());
					} else {
						enableItem = true;
					}

					if (enableItem) {
						DeviceDiscovery.getInstance().discover(true, true, true, true, true);
					} else {
						String message;
						// Discovery was refused at this point. If the user still has edit rights,
						// the lock caused the refusal, so a different message key is shown than
						// for missing rights.
						if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
							message = glanw.al.bundle.getString("info.txt1149");
						} else {
							message = glanw.al.bundle.getString("info.txt1148");
						}
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			}
		});

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setText(glanw.al.bundle.getString("main.menu.tools.inventory"));
		if (appImages.get("inventory") != null)
			ti.setImage(appImages.get("inventory"));
		if (appImages.get("inventory_hot") != null)
			ti.setHotImage(appImages.get("inventory_hot"));
		if (appImages.get("inventory_dis") != null)
			ti.setDisabledImage(appImages.get("inventory_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("stock.button"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.displayStockTakingListWindow(sShell);
			}
		});
		// Inventory, search and scheduler are enabled only in the professional variant. This state
		// is set once here and never updated afterwards.
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt720"));
		if (appImages.get("search") != null)
			ti.setImage(appImages.get("search"));
		if (appImages.get("search_hot") != null)
			ti.setHotImage(appImages.get("search_hot"));
		if (appImages.get("search_dis") != null)
			ti.setDisabledImage(appImages.get("search_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("info.txt706"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (DeviceSearchTool.dst == null) {
					dst = new DeviceSearchTool();
					dst.displayDeviceSearchToolWindow(toolBar.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree());
				}
			}
		});
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("info.txt1008"));
		if (appImages.get("scheduler") != null)
			ti.setImage(appImages.get("scheduler"));
		if (appImages.get("scheduler_hot") != null)
			ti.setHotImage(appImages.get("scheduler_hot"));
		if (appImages.get("scheduler_dis") != null)
			ti.setDisabledImage(appImages.get("scheduler_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("info.txt734"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new SchedulerGui(sShell);
			}
		});
		ti.setEnabled(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant());

		ti = new ToolItem(toolBar, SWT.SEPARATOR);

		ti = new ToolItem(toolBar, SWT.FLAT);
		ti.setText(glanw.al.bundle.getString("popup.dev.txt2"));
		if (appImages.get("settings") != null)
			ti.setImage(appImages.get("settings"));
		if (appImages.get("settings_hot") != null)
			ti.setHotImage(appImages.get("settings_hot"));
		if (appImages.get("settings_dis") != null)
			ti.setDisabledImage(appImages.get("settings_dis"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.appSett"));
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				glanw.displayApplicationSettingsWindow(toolBar.getShell(), 0);
			}
		});
		// Settings are always enabled in client mode. Otherwise they need an administrator to be
		// logged in.
		ti.setEnabled(glanw.al.nmpClientMode ? true : glanw.al.getAdminLoggedStatus());

		ti = new ToolItem(toolBar, SWT.FLAT | SWT.DROP_DOWN);
		ti.setText(glanw.al.bundle.getString("main.menu.help"));
		if (appImages.get("help") != null)
			ti.setImage(appImages.get("help"));
		if (appImages.get("help_hot") != null)
			ti.setHotImage(appImages.get("help_hot"));
		ti.setToolTipText(glanw.al.bundle.getString("main.menu.help.appHelp"));
		final Menu manualsMenu = new Menu(menuBar.getShell(), SWT.POP_UP);
		final MenuItem manualEnItem = new MenuItem(manualsMenu, SWT.PUSH);
		manualEnItem.setText(glanw.al.bundle.getString("nmpMaual") + " [EN]");
		manualEnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openManual("EN");
			}
		});
		// The DE and FR manual entries exist only for this one branding value. Every other
		// branding gets only the EN entry.
		if (Versionization.getBrandingData("company").equals("SELVEVIO")) {
			MenuItem manualDeItem = new MenuItem(manualsMenu, SWT.PUSH);
			manualDeItem.setText(glanw.al.bundle.getString("nmpMaual") + " [DE]");
			manualDeItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openManual("DE");
				}
			});
			MenuItem manualFrItem = new MenuItem(manualsMenu, SWT.PUSH);
			manualFrItem.setText(glanw.al.bundle.getString("nmpMaual") + " [FR]");
			manualFrItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openManual("FR");
				}
			});
		}
		ti.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.ARROW) {
					Rectangle rect = ((ToolItem) e.widget).getBounds();
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = toolBar.toDisplay(pt);
					manualsMenu.setLocation(pt.x, pt.y);
					manualsMenu.setVisible(true);
				} else {
					// A click on the item body acts like choosing the EN entry, by firing that
					// item's own selection listener.
					manualEnItem.setSelection(true);
					manualEnItem.notifyListeners(SWT.Selection, null);
				}
			}
		});

		// minWidth ends up as the widest single item, so the cool item can shrink to one item and
		// the rest stay reachable through the chevron. For example, items 40, 75 and 60 pixels
		// wide give a minimum of 75.
		int minWidth = 0;
		int width = 0;
		for (int j = 0; j < toolBar.getItemCount(); j++) {
			width = toolBar.getItem(j).getWidth();
			if (width > minWidth) {
				minWidth = width;
			}
		}

		CoolItem coolItem = new CoolItem(coolBar, SWT.DROP_DOWN);
		coolItem.setControl(toolBar);
		Point size = toolBar.computeSize(-1, -1);

		// The cool item's size is computed around the toolbar's preferred size, so it includes the
		// cool item's own decoration.
		Point coolSize = coolItem.computeSize(size.x, size.y);
		coolItem.setMinimumSize(minWidth, coolSize.y);
		coolItem.setPreferredSize(coolSize);
		coolItem.setSize(coolSize);

		coolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// If the chevron of the cool item is selected display the
				// popup menu
				if (event.detail == SWT.ARROW) {
					CoolItem item = (CoolItem) event.widget;
					ToolBar bar = (ToolBar) item.getControl();
					ToolItem[] tools = bar.getItems();
					int i = 0;

					// Find the first item that does not fit into the visible
					// part of the ToolBar
					for (i = 0; i < tools.length; i++) {
						Rectangle toolBounds = tools[i].getBounds();
						if (bar.getBounds().width < toolBounds.x + toolBounds.width) {
							break;
						}
					}
					// Only one chevron menu exists at a time. The previous one is disposed before
					// it is rebuilt.
					if (chevronToolbarMenu != null)
						chevronToolbarMenu.dispose();
					chevronToolbarMenu = new Menu(coolBar);
					// Start at the first invisible item and create a menu item
					// in the popup menu for each invisible item
					for (int j = i; j < tools.length; j++) {
						if (tools[j].getStyle() != SWT.SEPARATOR) {
							MenuItem menuItem = null;
							if (tools[j].getStyle() == SWT.DROP_DOWN) {
								menuItem = new MenuItem(chevronToolbarMenu, SWT.CASCADE);
							} else {
								menuItem = new MenuItem(chevronToolbarMenu, SWT.PUSH);
							}
							menuItem.setText(tools[j].getText());
							menuItem.setEnabled(tools[j].getEnabled());
							// Disabled items get their disabled image. Items without one show no
							// image.
							if (tools[j].getEnabled()) {
								menuItem.setImage(tools[j].getImage());
							} else {
								menuItem.setImage(tools[j].getDisabledImage());
							}
							// Only the first selection listener of a plain item is copied.
							// Drop-down items get an empty cascade submenu instead of their
							// action.
							if (tools[j].getListeners(SWT.Selection) != null && tools[j].getStyle() != SWT.DROP_DOWN && tools[j].getListeners(SWT.Selection).length >= 1) {
								menuItem.addListener(SWT.Selection, tools[j].getListeners(SWT.Selection)[0]);
							} else if (tools[j].getStyle() == SWT.DROP_DOWN) {
								Menu pop_up_menu = new Menu(toolBar.getShell(), SWT.DROP_DOWN);
								menuItem.setMenu(pop_up_menu);
							}
						} else {
							new MenuItem(chevronToolbarMenu, SWT.SEPARATOR);
						}
					}
					// event.x and event.y are relative to the cool bar, so they are converted
					// before the menu is placed.
					Point pt = coolBar.toDisplay(new Point(event.x, event.y));
					chevronToolbarMenu.setLocation(pt.x, pt.y);
					chevronToolbarMenu.setVisible(true);
				}
			}
		});

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalAlignment = GridData.END;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;

		// Without a logo image, no canvas is created and no logo cell is added. The width hint
		// follows the image width, and the height is fixed at 24.
		if (toolbar_logo != null) {
			gridData.widthHint = toolbar_logo.getImageData().width;
			gridData.heightHint = 24;
			// Create the canvas
			Canvas canvas = new Canvas(toolBar.getShell(), SWT.NO_REDRAW_RESIZE);
			// Add the PaintListener
			canvas.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(toolbar_logo, 0, 0);
				}
			});
			// The hidden device image menu is offered only outside client mode.
			if (!glanw.al.nmpClientMode) {
				canvas.addMouseListener(new MouseListener() {
					Menu menu = null;

					public void mouseDoubleClick(MouseEvent arg0) {

					}

					// A Ctrl+Shift press builds a new menu and attaches it to the canvas. Any
					// other press disposes and detaches it, so the menu appears only right after
					// such a press.
					public void mouseDown(MouseEvent arg0) {
						// Ctrl+Shift click on the logo offers the device image menu
						if ((arg0.stateMask & SWT.CTRL) != 0 && (arg0.stateMask & SWT.SHIFT) != 0) {
							menu = new Menu(toolBar.getShell(), SWT.POP_UP);
							MenuItem item1 = new MenuItem(menu, SWT.PUSH);
							item1.setText(glanw.al.bundle.getString("info.txt736"));
							item1.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									TreeItem[] selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
									// Exactly one tree item must be selected, and its node must be
									// a device with a device object whose status is 3. Otherwise a
									// warning is shown instead.
									if (selection != null && selection.length == 1 && selection[0] != null) {
										FileDialog fd = new FileDialog(toolBar.getShell(), SWT.SAVE);
										fd.setFileName("image.dimg");
										fd.setFilterExtensions(new String[] { "*.dimg" });
										String path = fd.open();
										if (selection[0].getData("node") != null && ((TreeNode) selection[0].getData("node")).isDevice() && ((TreeNode) selection[0].getData("node")).getDeviceObject() != null && ((TreeNode) selection[0].getData("node")).getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
											if (path != null) {
												((TreeNode) selection[0].getData("node")).getDeviceObject().initVirtualDeviceLocalDataMaps();
												glanw.al.saveDeviceImage(path, ((TreeNode) selection[0].getData("node")).getDeviceObject());
												((TreeNode) selection[0].getData("node")).getDeviceObject().clearVirtualDeviceLocalDataMaps();
											}
										} else {
											MessageBox mb = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING);
											mb.setMessage(glanw.al.bundle.getString("info.txt737"));
											mb.open();
										}
									} else {
										MessageBox mb = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING);
										mb.setMessage(glanw.al.bundle.getString("info.txt738"));
										mb.open();
									}
								}
							});
							MenuItem item2 = new MenuItem(menu, SWT.PUSH);
							item2.setText(glanw.al.bundle.getString("info.txt739"));
							item2.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									FileDialog fd = new FileDialog(toolBar.getShell(), SWT.OPEN);
									fd.setFilterExtensions(new String[] { "*.dimg" });
									String path = fd.open();
									if (path != null) {
										String address = "";
										// The loop looks for the first address from .1 to .254
										// that is not already in the device list. If none is free,
										// the last candidate, .254, is kept.
										for (int i = 1; i < 255; i++) {
											address = "191.167.0." + i;
											if (!DevicesList.getDevicesListInstance().containsDevice(address)) {
												break;
											}
										}
										DeviceObject img = glanw.al.loadDeviceImage(path);
										if (img != null) {
											img.setDeviceAddress(address);
											img.setAutoRefresh(false);
											img.initVirtualDeviceDataStorage();
											Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
											// The image is added to the list and tree only while
											// the GUI tree exists and is not disposed. Otherwise
											// the loaded object is dropped.
											if (tree != null && !tree.isDisposed()) {
												HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
												data.put(address, img);
												TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
												DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
											}
										} else {
											MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
											mb.setText(glanw.al.bundle.getString("global.error"));
											mb.setMessage(glanw.al.bundle.getString("info.txt740"));
											mb.open();
										}
									}
								}
							});
							MenuItem item3 = new MenuItem(menu, SWT.PUSH);
							item3.setText(glanw.al.bundle.getString("info.txt739_1"));
							item3.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									FileDialog fd = new FileDialog(toolBar.getShell(), SWT.OPEN);
									fd.setFilterExtensions(new String[] { "*.tar.gz" });
									String path = fd.open();
									if (path != null) {
										String address = "";
										// The address is chosen the same way as for a loaded
										// image. Here it is passed into the snapshot conversion
										// rather than set afterwards.
										for (int i = 1; i < 255; i++) {
											address = "191.167.0." + i;
											if (!DevicesList.getDevicesListInstance().containsDevice(address)) {
												break;
											}
										}
										DeviceObject img = glanw.al.createG6DeviceImageFromSnapshot(address, path);
										if (img != null) {
											Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
											if (tree != null && !tree.isDisposed()) {
												HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
												data.put(address, img);
												TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
												DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
											}
										} else {
											MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
											mb.setText(glanw.al.bundle.getString("global.error"));
											mb.setMessage(glanw.al.bundle.getString("info.txt740"));
											mb.open();
										}
									}
								}
							});
							canvas.setMenu(menu);
						} else {
							if (menu != null) {
								menu.dispose();
								menu = null;
								canvas.setMenu(null);
							}
						}
					}

					public void mouseUp(MouseEvent arg0) {
					}

				});
			}
			canvas.setLayoutData(gridData);
		}
	}
	
	/**
	 * This method creates the main sash form holding the device tree and the data area
	 */
	private void createSashForm() {
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalSpan = 2;
	    sashForm = new SashForm(sShell, SWT.NONE);
	    sashForm.setLayout(new FillLayout());
	    sashForm.setLayoutData(gridData1);
	    sashForm.setSashWidth(2);
	    
	    createTree();
	    createDataArea();
	    // The roots can only be expanded after createTree has attached the logic tree.
	    DevicesGuiTree.getDevicesTreeInstance().expandRootItems();
	    // The weights are applied only after createTree and createDataArea have added both
	    // children: 20 % tree, 80 % data.
	    sashForm.setWeights(new int[] {treeSashPrcA, treeSashPrcB});
	}

	private void createTree() {
		DevicesGuiTree guiTreeInstance = DevicesGuiTree.initDevicesGuiTreeInstance(sashForm);
		DevicesList devList = DevicesList.getDevicesListInstance();
		// The devices timer starts only when a device list exists; otherwise the tree stays
		// without data.
		if(devList != null) {
			guiTreeInstance.setTreeData(devList.getLogicTree());
			GuiActions.getGuiActionsInstance().startDevicesTimer();
		}
	}
	
	private void createDataArea() {
		dataSashForm = new SashForm(sashForm, SWT.VERTICAL);
		dataSashForm.setLayout(new FillLayout());
		dataSashForm.setSashWidth(2);
		
		dataTabFolder = new CTabFolder(dataSashForm, SWT.NONE);
		dataTabFolder.setBackground(dataTabFolder.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		dataTabFolder.setBackgroundMode(SWT.INHERIT_FORCE);
		
		statsTabItem = new CTabItem(dataTabFolder, SWT.NONE);
		// glanw must be set before the data area is built, because every tab title is read from
		// its bundle.
		statsTabItem.setText(glanw.al.bundle.getString("info.txt741"));
		
		Composite c = new Composite(dataTabFolder, SWT.BORDER);
		createStatsTab(c);
		statsTabItem.setControl(c);
		
		dataTabItem = new CTabItem(dataTabFolder, SWT.NONE);
		dataTabItem.setText(glanw.al.bundle.getString("global.status"));

		selectedTreeItemSashForm = new SashForm(dataTabFolder, SWT.VERTICAL);
		selectedTreeItemSashForm.setLayout(new FillLayout());
		selectedTreeItemSashForm.setSashWidth(2);

		dataTabItem.setControl(selectedTreeItemSashForm);
	
		backTextComposite = new Composite(selectedTreeItemSashForm, SWT.NONE);
		backTextComposite.setLayout(new FillLayout());
		createTextTabs(null,-1,-1,-1,-1);
		
		GridLayout gridLayoutVis = new GridLayout();
		gridLayoutVis.numColumns = 1;
		backVisComposite = new Composite(selectedTreeItemSashForm, SWT.BORDER);
		backVisComposite.setLayout(gridLayoutVis);
		backVisComposite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
		createDeviceVisualisation(null, -1, -1);
		
		// setWeights needs exactly one weight per child, so it runs only after both composites
		// exist.
		selectedTreeItemSashForm.setWeights(new int[] {sashVisPrcA, sashVisPrcB});

		if(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
			mapTabItem = new CTabItem(dataTabFolder, SWT.NONE);
			mapTabItem.setText(glanw.al.bundle.getString("info.txt1007"));
			mapTabItem.setData("tab", "topology");
			mapArea = new Composite(dataTabFolder, SWT.BORDER);
			mapTabItem.setControl(mapArea);
			createMapInterface(null);
			if(mapTabItem != null) {
				dataTabFolder.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// tm can still be null when a tab is selected, so nothing happens until it
						// is set.
						if(tm != null) {
							// The window is only shown while the map tab is selected and is
							// destroyed when any other tab is selected.
							if(e.item != mapTabItem) {
								tm.destroyNullMapElementLocationsWindow();
							} else {
								tm.nullMapElementLocationsWindow(GuiApplicationMain.this.sShell);
							}
						}
					}
				});
			}
			endToEndProvTabItem = new CTabItem(dataTabFolder, SWT.NONE);
			endToEndProvTabItem.setText("End-To-End Monitoring");
			endToEndProvComposite = new Composite(dataTabFolder, SWT.NONE);
			createEndToEndProvisioningInteface();
			endToEndProvTabItem.setControl(endToEndProvComposite);
			
			if(ServicesLogicHandler.getInstance().getServicesActiveFlag()) {
				servicesTabItem = new CTabItem(dataTabFolder, SWT.NONE);
				servicesTabItem.setText("Services");
				servicesComposite = new Composite(dataTabFolder, SWT.NONE);
				new ServicesMainTab(servicesComposite);
				servicesTabItem.setControl(servicesComposite);
			}
		}
		
		createLogInfo(null);
		
		// In tabbed-log mode the tab folder fills the whole sash instead of sharing it with the
		// log area.
		if(tabbedLog) {
			dataSashForm.setMaximizedControl(dataTabFolder);
		} else {
			// The weights array must match the number of children of dataSashForm at this point.
			dataSashForm.setWeights(new int[] {sashLogPrcA, sashLogPrcB});
		}
		// Index 0 is the statistics tab, always the first one created.
		dataTabFolder.setSelection(0);
	}
	
	private ArrayList<String> statsTableHeaders = new ArrayList<String>();
	
	/**
	 * This method creates a listener to sort the statisticTable in ascending / descending case
	 * After that all items are compared with all items and sorted with a comparator
	 */
	final class StatsSortListenerFactory implements Listener {

	    private Collator col = Collator.getInstance(Locale.getDefault());

	    private StatsSortListenerFactory() {}

	    public Listener getListener() {
	        // Each instance keeps its own colIndex and updown, so a new listener starts with no
	        // sort state.
	        return new StatsSortListenerFactory();
	    }

	    @Override
		public void handleEvent(Event e) {
	        TableColumn currentColumn = (TableColumn)e.widget;
	        Table table = currentColumn.getParent();
	        TableItem selected[] = table.getSelection();
	        if (e.detail == 0) {
	            int sortDirection = table.getSortDirection();
	            int newSortDirection;
	            if (sortDirection == SWT.UP) {
	                newSortDirection = SWT.DOWN;
	            } else {
	                newSortDirection = SWT.UP;
	            }
	            // Only a second click on the same column flips the direction and updown; a newly
	            // chosen column keeps the current direction.
	            if (currentColumn == table.getSortColumn()) {
	                updown = (updown == 1) ? -1 : 1;
	                table.setSortDirection(newSortDirection);
	            } else {
	                table.setSortDirection(sortDirection);
	            }
	            table.setSortColumn(currentColumn);
	        }
	        // colIndex is shared by all comparators and must be set before Arrays.sort runs.
	        colIndex = searchColumnIndex(currentColumn);
	        table.setRedraw(false);
	        TableItem items[] = table.getItems();
	        if (table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.ip")) ||
	        		table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.mask")) ||
	        		table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.gate"))) {
	        	Arrays.sort(items, cIp);
	        } else if (table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt11"))) { // Only uptime column
	        	Arrays.sort(items, uptimeComparator);
            } else if (colIndex == 0) { // Status column (numerical)
            	Arrays.sort(items, statusComparator);
	        } else {
	            Arrays.sort(items, strComparator);
	        }
	        // SWT items cannot be reordered, so each item is re-created at index i in sorted order
	        // and the old one disposed, which keeps the item count constant throughout the loop.
	        table.setItemCount(items.length);
	        ArrayList<TableItem> select = new ArrayList<TableItem>();
	        for (int i = 0; i < items.length; i++) {
	            TableItem item = new TableItem(table, SWT.NONE, i);
	            // Only the image of column 0 is carried over to the new item; images in other
	            // columns are dropped.
	            item.setImage(0, items[i].getImage(0));
	            item.setText(getData(items[i]));
	            item.setData("node", items[i].getData("node"));
	            ((DevicesLogicTree.TreeNode)items[i].getData("node")).setNodeTableItem(item);
	            // The selection is rebuilt from the new items, because the previously selected
	            // items are disposed.
	            if(selected != null && selected.length > 0 && ArrayUtils.contains(selected, items[i])){
	            	select.add(item);
	            }
	            items[i].dispose();
	        }
	        if(select != null && select.size() > 0) {
	        	selected = new TableItem[select.size()];
	        	table.setSelection(select.toArray(selected));
	        }
	        table.setRedraw(true);
	    }

	    /**
	     * Returns the texts of all columns of the given item.
	     */
	    private String[] getData(TableItem t) {
			 	Table table = t.getParent();
			 	int colCount = table.getColumnCount();
			 	String[] s = new String[colCount];
	            for (int i = 0; i < colCount; i++) {
	                s[i] = t.getText(i);
	            }
	            return s;
	    }

	    /**
	     * Returns the index of the given column in its table.
	     *
	     * @param currentColumn the column to look up
	     * @return the column index, 0 if not found
	     */
	    private int searchColumnIndex(TableColumn currentColumn) {
	    	// Returns 0 when the column is not found, which sends the sort to the status
	    	// comparator.
	    	int in = 0;
	        Table table = currentColumn.getParent();
	        for (int i = 0; i < table.getColumnCount(); i++) {
	            if (table.getColumn(i) == currentColumn) {
	                in = i;
	            }
	        }
	        return in;
	    }

	    /**
	     * Spaltenindex
	     */
	    private int colIndex = 0;
	    private int updown = -1;
	    
	    private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
	    		@Override
				public int compare(TableItem t1,TableItem t2) {
		       
	    			// Case 1 -> Parse the date string to a long as the column contains date and time 
	    			// Case 2 -> Compare the two strings with each other
	    			if(statisticsTable.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt1006")) ||
	    					statisticsTable.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt1005"))) 
	    			{
	    				String v1 = t1.getText(colIndex);
	    				String v2 = t2.getText(colIndex);
			            try {
			                DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss");
			            	
			  				// Dates become epoch milliseconds, which are then compared as text by
			  				// the collator; if parsing fails, the value not yet converted keeps
			  				// its displayed text.
			  				v1 = "" +formatter.parse(v1).getTime();
							v2 = "" +formatter.parse(v2).getTime();
							
			            } catch (ParseException e) {
			            }
	    				return col.compare(v1, v2) * updown;
	    			} else { 
	    				String v1 = t1.getText(colIndex);
	    				String v2 = t2.getText(colIndex);
		    			return col.compare(v1, v2) * updown;
	    			}
	            			    
	    		}
		};
		
		private Comparator<TableItem> statusComparator = new Comparator<TableItem>() {
    		@Override
			public int compare(TableItem t1,TableItem t2) {
    			// Compare the numerical device status of the nodes
    			DeviceObject d1 = t1.getData("node") != null ? ((DevicesLogicTree.TreeNode) t1.getData("node")).getDeviceObject() : null;
    			DeviceObject d2 = t2.getData("node") != null ? ((DevicesLogicTree.TreeNode) t2.getData("node")).getDeviceObject() : null;

    			try {
    				// Rows without a node or device object count as status 0.
    				int d1S = (d1 == null ? 0 : d1.getDeviceStatus());
					int d2S = (d2 == null ? 0 : d2.getDeviceStatus());
					if(d1S > d2S) return 1 * updown;
					else if (d1S < d2S) return -1 * updown;
					else return 0 * updown;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
    			return -1 * updown;
    		}
		};

		private Comparator<TableItem> uptimeComparator = new Comparator<TableItem>() {
    		@Override
			public int compare(TableItem t1,TableItem t2) {
    			// Compare the uptime by parsing its digits as a long
    			String v1 = t1.getText(colIndex);
    			String v2 = t2.getText(colIndex);
    			try {
    				// All non-digits are stripped before parsing, e.g. "1d 02:03:04" becomes
    				// 1020304; an empty cell counts as 0, and a digit run too long for a long
    				// fails parsing and falls through to -1.
    				long v1L = (v1.equals("") ? 0 : Long.parseLong(v1.replaceAll("[\\D]", "")));
					long v2L = (v2.equals("") ? 0 : Long.parseLong(v2.replaceAll("[\\D]", "")));
					if(v1L > v2L) return 1 * updown;
					else if (v1L < v2L) return -1 * updown;
					else return 0 * updown;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
    			return -1 * updown;
    		}
		};
		
	    private Comparator<TableItem> cIp = new Comparator<TableItem>() {
			@Override
			public int compare(TableItem t1,TableItem t2) {
				// Converts the IP strings into long values to compare the IPs

				// Side effect: the modulo 256 may give wrong results if an IP is not a standard IPv4 address.
				
				// Case 1 Valid IPs will be compared and result will be returned
				if(glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& glanw.al.isValidIPv4(t2.getText(colIndex))) {
					try {	
						String[] ipBytesA = t1.getText(colIndex).split("\\.");
						String[] ipBytesB = t2.getText(colIndex).split("\\.");
	
						long aa = 0;
						long bb = 0;
						for (int i = 3; i >= 0; i--) {
							aa += (Integer.parseInt(ipBytesA[i]) % 256 * Math.pow(256, 3-i));
							bb += (Integer.parseInt(ipBytesB[i]) % 256 * Math.pow(256, 3-i));
						}
						
						if (aa > bb) return (1 * updown);
						else if (aa < bb) return (-1 * updown);
						else return (0 * updown);
					} catch(NumberFormatException e) { return (-1 * updown); }
				} else if (glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& !glanw.al.isValidIPv4(t2.getText(colIndex))) { // Case 2 Any value is greater than no valid value 
					// A valid address sorts above any invalid text in ascending order.
					return (1 * updown);
				} else if (!glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& glanw.al.isValidIPv4(t2.getText(colIndex))) {
					return (-1 * updown);
				} else { // Case 3 Both values are not valid
					return (-1 * updown);
				}
			}
		};
	}
	
	private boolean statsUpdated = false;
	private Timer statisticsTableSortTimer = null;
	private TimerTask statisticsTableSortTimerTask = null;
	/**
	 * Re-applies the current sort of the stats table by invoking the sort column's selection listener
	 */
	private void fireStatisticsTableSort() {
		if(statisticsTable != null && !statisticsTable.isDisposed()) {
			// asyncExec runs the sort on the UI thread, so this may be called from the timer
			// thread; the disposal check is repeated inside because the table can be disposed
			// before the runnable runs.
			statisticsTable.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						if(statisticsTable != null && !statisticsTable.isDisposed()) {
							if(statisticsTable.getSortColumn() != null) {
								// 13 is SWT.Selection, so this calls the sort listener registered
								// on the current sort column directly, reusing its direction and
								// comparator choice.
								if(statisticsTable.getSortColumn().getListeners(13) != null 
										&& statisticsTable.getSortColumn().getListeners(13).length > 0) {
									Event e = new Event();
									e.widget = statisticsTable.getSortColumn();
									// A nonzero detail tells handleEvent to re-sort without
									// toggling the direction or changing the sort column; a real
									// header click arrives with detail 0.
									e.detail = 1; // Not zero so that the sort method is applied without changing the sort direction
									statisticsTable.getSortColumn().getListeners(13)[0].handleEvent(e);
								}
							}
						}
					} catch (Exception e) {}
				}
			});
		}
	}

    /**
     * Creates the 'Statistics' tab.
     *
     * @param composite
     *            Composite where the tab content is created
     */
    public void createStatsTab( Composite composite ) {

        /*
         * Header labels; the list index is the value stored in the
         * statsColumnN configuration entries.
         */
        this.statsTableHeaders.clear();

        // Keep this order. The defaults written below (0, 5, 6, 7, 3, 14, 15) and every user's
        // saved statsColumnN values are positions in this list.
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.ip")); // 0
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.mask")); // 1
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.gate")); // 2
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.mac")); // 3
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt17")); // 4
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt708")); // 5
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1164")); // 6
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt204")); // 7
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt203")); // 8
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.art")); // 9
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("ipReq.ser")); // 10
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt37")); // 11
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt323")); // 12
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt946")); // 13
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1006")); // 14
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt1005")); // 15
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt11")); // 16
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("label.hostname")); // 17
        // This is the only header not read from the bundle, so it shows the same text in every
        // locale.
        this.statsTableHeaders.add("PoE Powered Device"); // 18
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("info.txt173")); // 19
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("addNew.txt2")); // 20
        this.statsTableHeaders.add(this.glanw.al.bundle.getString("deviceType")); // 21

        composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE ));

        // Four grid columns. The label and the table each span all four, and the four buttons
        // created below fill one row under the table.
        GridLayout gl = new GridLayout();
        gl.numColumns = 4;
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;

        composite.setLayout(gl);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.CENTER;
        gd.verticalAlignment = GridData.CENTER;
        gd.horizontalSpan = 4;

        this.statisticsLabel = new StyledText(composite, SWT.READ_ONLY);
        this.statisticsLabel.setBackground(this.statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        this.statisticsLabel.setLayoutData(gd);
        // The label is re-packed whenever its size changes, so it keeps the size of its current
        // text.
        this.statisticsLabel.addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent event) {

                GuiApplicationMain.this.statisticsLabel.pack();
            }
            @Override
            public void controlMoved(ControlEvent event) {
            }
        });

        gd = new GridData();
        gd.horizontalSpan = 4;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;


        // MULTI selection is required by the context menu, Ctrl+C, F5, DEL and drag handling,
        // which all act on several rows.
        this.statisticsTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION);
        this.statisticsTable.setBackground(this.statisticsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        this.statisticsTable.setHeaderVisible(true);
        this.statisticsTable.setLinesVisible(true);
        // Starts empty. The delete menu item reads it back to refill the table for the same node
        // after a deletion.
        this.statisticsTable.setData("selectedNode", null);
        this.statisticsTable.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Only the first selected row is used. Its node is selected in the device tree,
                // and then the device data tab is brought to front.
                TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();
                if (ti.length > 0 && ti[0] != null) {
                    DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode) ti[0].getData("node");
                    if (node != null) {
                        DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(node);

                        // The data tab item can be null or already disposed. In that case the
                        // compatibility layer is asked to show the device data tab.
                        if (GuiApplicationMain.this.dataTabItem != null && !GuiApplicationMain.this.dataTabItem.isDisposed()) {
                            GuiApplicationMain.this.dataTabFolder.setSelection(GuiApplicationMain.this.dataTabItem);
                        } else {
                            NmpV2Compatibility.getCompatibilityLayer().showDeviceDataTab();
                        }
                    }
                }
            }
        });

        this.statisticsTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Selecting a device row acknowledges its alarm. The tree nodes are refreshed only
                // when the indicator was actually set, so plain selection changes trigger no
                // refresh.
                DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode) e.item.getData("node");

                if (node != null && node.isDevice()) {
                    DeviceObject device = ((DevicesLogicTree.TreeNode) e.item.getData("node")).getDeviceObject();
                    if (device != null) {

                        if (device.getAlarmIndicator()) {
                            device.setAlarmIndicator(false);
                            device.refreshTreeNodes(false, true);
                        }
                    }
                }
            }
        });
        this.statisticsTable.setLayoutData(gd);


        this.statisticsTable.addMenuDetectListener(new MenuDetectListener() {

            @Override
            public void menuDetected(MenuDetectEvent e) {

                // A fresh menu is built on every right-click so that it matches the current
                // selection. The previous one is disposed first so menus do not pile up. With
                // nothing selected, the table is left with no menu.
                if (GuiApplicationMain.this.statisticsTable.getMenu() != null) GuiApplicationMain.this.statisticsTable.getMenu().dispose();
                GuiApplicationMain.this.statisticsTable.setMenu(null);

                TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                // A single row gets the same popup menu as the device tree.
                if (ti.length == 1) {

                    GuiApplicationMain.this.statisticsTable.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false, true, SWT.POP_UP,
                                    (DevicesLogicTree.TreeNode) ti[0].getData("node"), null));

                } else if (ti.length > 1) {

                    // With several rows selected, device rows are collected directly and group
                    // rows are expanded into their child devices. The type counts then decide
                    // which switch-specific entries are offered.
                    int g6Cnt = 0;
                    int g7Cnt = 0;
                    int other = 0;
                    final ArrayList<DevicesLogicTree.TreeNode> selectedDeviceNodes = new ArrayList<>();

                    for (TableItem tableItem : ti) {

                        // Rows without a node are skipped. A device node without a device object
                        // matches neither branch below, so it is ignored.
                        if (tableItem == null || tableItem.isDisposed() || tableItem.getData("node") == null) continue;
                        DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) tableItem.getData("node");

                        // device types: 110 = G6 switch, 112 = G7 switch
                        if (treeNode.isDevice() && treeNode.getDeviceObject() != null && !selectedDeviceNodes.contains(treeNode)) {
                            selectedDeviceNodes.add(treeNode);
                            g6Cnt += ((treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) ? 1 : 0);
                            g7Cnt += ((treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) ? 1 : 0);
                            other += ((treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
                                    && treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) ? 1 : 0);
                        } else if (!treeNode.isDevice()) {

                            ArrayList<DevicesLogicTree.TreeNode> childNodes = new ArrayList<>();
                            treeNode.getChildDeviceNodesList(childNodes);

                            for (DevicesLogicTree.TreeNode childNode : childNodes) {
                                if (childNode.isDevice() && childNode.getDeviceObject() != null && !selectedDeviceNodes.contains(childNode)) {
                                    selectedDeviceNodes.add(childNode);
                                    g6Cnt += ((childNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) ? 1 : 0);
                                    g7Cnt += ((childNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) ? 1 : 0);
                                    other += ((childNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
                                            && childNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) ? 1 : 0);
                                }
                            }
                        }
                    }
                    // Both flags are false for a mix of types. For example, 3 G6 and 0 others give
                    // onlyG6, while 2 G6 plus 1 G7 give neither, and the menu then offers only
                    // poll and delete. Non-short-circuit & is harmless on these booleans.
                    boolean onlyG6 = (g6Cnt != 0) & (g7Cnt == 0) & (other == 0);
                    boolean onlyG7 = (g6Cnt == 0) & (g7Cnt != 0) & (other == 0);

                    // When every selected group turns out to hold no devices, the list is empty
                    // and no menu is attached, so right-click shows nothing.
                    if (selectedDeviceNodes.size() > 0) {

                        Menu tableMenu = new Menu(GuiApplicationMain.this.statisticsTable.getShell(), SWT.POP_UP);

                        MenuItem menuItem = new MenuItem(tableMenu, SWT.PUSH);
                        // The text after the tab only displays the shortcut. The F5 branch of the
                        // key listener below performs it.
                        menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("poll.all") + "\t [F5]");
                        // The icon is optional. A missing image just leaves the item without one.
                        if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null)
                            menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
                        menuItem.addSelectionListener(new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                // selectedDeviceNodes is captured when the menu is built, so this
                                // item, the CLI, firmware and reset items act on the devices
                                // resolved at right-click time, with groups already expanded.
                                GuiActions.getGuiActionsInstance().startGroupPolling(selectedDeviceNodes);

                            }
                        });

                        if (onlyG6) {
                            new MenuItem(tableMenu, SWT.SEPARATOR);

                            menuItem = new MenuItem(tableMenu, SWT.CASCADE);
                            menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1139"));

                            // The submenu belongs to the shell and is attached to the cascade item
                            // through setMenu.
                            final Menu masterConfigMenu = new Menu(tableMenu.getShell(), SWT.DROP_DOWN);

                            MenuItem applyCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
                            applyCliMenuItem.setText("[G6] " + GuiApplicationMain.this.glanw.al.bundle.getString("command.applyCliScript"));
                            applyCliMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    G6CliScriptExecutor executor = new G6CliScriptExecutor(selectedDeviceNodes);
                                    executor.openGui(tableMenu.getShell());
                                }
                            });
                            menuItem.setMenu(masterConfigMenu);

                            MenuItem firmweareUpdateMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                            firmweareUpdateMenuItem.setText("[G6] " + GuiApplicationMain.this.glanw.al.bundle.getString("popup.dev.txt22"));
                            firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent event) {
                                    GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
                                }
                            });
                            // Firmware update is enabled by data edit rights in client mode and by
                            // the admin login otherwise. The G7 block uses the same rule.
                            firmweareUpdateMenuItem.setEnabled(
                                    (GuiApplicationMain.this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights()
                                            : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus()));
                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                        } else if (onlyG7) {
                            new MenuItem(tableMenu, SWT.SEPARATOR);

                            menuItem = new MenuItem(tableMenu, SWT.CASCADE);
                            menuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1139"));

                            final Menu masterConfigMenu = new Menu(tableMenu.getShell(), SWT.DROP_DOWN);

                            MenuItem applyCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
                            applyCliMenuItem.setText("[G7] " + GuiApplicationMain.this.glanw.al.bundle.getString("command.applyCliScript"));
                            applyCliMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    G7SwitchCliScriptExecutor executor = new G7SwitchCliScriptExecutor(selectedDeviceNodes);
                                    executor.openGui(tableMenu.getShell());
                                }
                            });
                            menuItem.setMenu(masterConfigMenu);

                            MenuItem firmweareUpdateMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                            firmweareUpdateMenuItem.setText("[G7] " + GuiApplicationMain.this.glanw.al.bundle.getString("popup.dev.txt22"));
                            firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent event) {
                                    GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
                                }
                            });
                            firmweareUpdateMenuItem.setEnabled(
                                    (GuiApplicationMain.this.glanw.al.nmpClientMode? ClientLoginManager.getInstance().getDeviceDataEditRights() 
                                            : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus()));
                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                        }

                        // Unlike the other items, delete re-reads the table selection when clicked
                        // instead of using selectedDeviceNodes, so group rows are deleted as rows
                        // and are not expanded.
                        MenuItem delMenuItem = new MenuItem(tableMenu, SWT.PUSH);
                        delMenuItem.setText(GuiApplicationMain.this.glanw.al.bundle.getString("main.menu.del") + "\t [DEL]");
                        delMenuItem.addSelectionListener(new SelectionAdapter() {

                            @Override
                            public void widgetSelected(SelectionEvent e) {

                                // In client mode, deletion needs list edit rights and an unlocked
                                // list. Standalone, it needs the admin login. The DEL key below
                                // allows standalone users without that login.
                                boolean doIt = (GuiApplicationMain.this.glanw.al.nmpClientMode
                                        ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()
                                        : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus());

                                if (doIt) {
                                    TableItem[] tmpTablItems = null;
                                    TreeItem[] ti = null;

                                    tmpTablItems = GuiApplicationMain.this.statisticsTable.getSelection();
                                    if (tmpTablItems != null && tmpTablItems.length != 0) {
                                        ti = new TreeItem[tmpTablItems.length];

                                        for (int i = 0; i < tmpTablItems.length; i++) {
                                            // Every selected row's node is mapped to its tree
                                            // item. Unlike the DEL key path, hidden nodes are not
                                            // shown in the tree first.
                                            ti[i] = ((DevicesLogicTree.TreeNode) tmpTablItems[i].getData("node")).getNodeTreeItem();
                                        }
                                    }

                                    if (ti != null && ti.length >= 1) {

                                        int response = MsgBox.displayYesToAllQuestionBox(GuiApplicationMain.this.sShell, "",
                                                        GuiApplicationMain.this.glanw.al.bundle.getString("info.txt253") + "\n"
                                                        + GuiApplicationMain.this.glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));

                                        // YES_TO_ALL is passed on as the second flag of
                                        // deleteTreeItems. Plain YES passes false.
                                        if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
                                            DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(ti, (response == MsgBox.YES_TO_ALL), false);

                                            // The table is refilled for the node stored in
                                            // selectedNode, so deleted rows disappear.
                                            GuiApplicationMain.this.fillStatsTable((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getData("selectedNode"), true);
                                        }
                                    }

                                } else {

                                    // If the user holds list edit rights, the refusal came from
                                    // the list lock, so a different message is shown than for
                                    // missing rights.
                                    String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                            ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                            : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                                    MsgBox.displayBox(GuiApplicationMain.this.sShell, SWT.OK | SWT.ICON_WARNING,
                                            GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                                }
                            }
                        });

                        // Reset is offered only for selections made purely of G6 or purely of G7
                        // switches, and uses the same enable rule as firmware update.
                        if (onlyG6 || onlyG7) {

                            menuItem = new MenuItem(tableMenu, SWT.SEPARATOR);

                            final MenuItem resetter = new MenuItem(tableMenu, SWT.PUSH);
                            resetter.setText(GuiApplicationMain.this.glanw.al.bundle.getString("command.resetSwitches"));
                            resetter.addSelectionListener(new SelectionAdapter() {

                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    new DeviceResetter(selectedDeviceNodes).reset();
                                }
                            });
                            resetter.setEnabled(GuiApplicationMain.this.glanw.al.nmpClientMode
                                    ? ClientLoginManager.getInstance().getDeviceDataEditRights() : GuiApplicationMain.this.glanw.al.getAdminLoggedStatus());
                        }

                        GuiApplicationMain.this.statisticsTable.setMenu(tableMenu);
                    }
                }
            }
        });

        /*
         * Event listener for keys to manage the devices list in the main gui
         */
        this.statisticsTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {

                /*
                 * CTRL + C: Copy selected items into internal list
                 */
                if ((e.stateMask == SWT.CTRL) && ((e.keyCode == 'c') || (e.keyCode == 'C'))) {

                    boolean doIt = false;

                    // In client mode, copying needs list edit rights and an unlocked list.
                    // Standalone, it is always allowed.
                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        if (GuiApplicationMain.this.statisticsTable.getSelectionCount() > 0) {

                            // Copying replaces the tree's clipboard list rather than adding to it.
                            // The copy flag then marks the list as a copy, and the selection is
                            // cleared.
                            DevicesGuiTree.getDevicesTreeInstance().clipboardList.clear();

                            for (int i = 0; i < GuiApplicationMain.this.statisticsTable.getSelection().length; i++) {

                                DevicesGuiTree.getDevicesTreeInstance().clipboardList.add((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node"));
                            }

                            DevicesGuiTree.getDevicesTreeInstance().copy[0] = true;
                            GuiApplicationMain.this.statisticsTable.deselectAll();
                        }

                    } else {
                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.sShell, SWT.OK | SWT.ICON_WARNING, GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"),
                                message);
                    }

                    /*
                     * F2: Rename Device
                     */
                } else if (e.keyCode == SWT.F2) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                        // Rename works only with exactly one row selected, and only on a device
                        // with a device object. Groups and multiple selections are ignored
                        // silently.
                        if (ti != null && ti.length == 1) {

                            DevicesLogicTree.TreeNode tmp = (DevicesLogicTree.TreeNode) ti[0].getData("node");

                            if (tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {

                                GuiActions.getGuiActionsInstance().displayDeviceNameWindow(GuiApplicationMain.this.statisticsTable.getShell(), tmp.getDeviceObject());
                            }
                        }

                    } else {

                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                        ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                        : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.statisticsTable.getShell(), SWT.OK | SWT.ICON_WARNING,
                                        GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                    }

                    /*
                     * F5: Start polling for selected device list
                     */
                } else if (e.keyCode == SWT.F5) {

                    // Each device row gets its own poll request, and each group row starts its own
                    // group poll. Unlike the menu's poll item, nothing is deduplicated here.
                    TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                    if (ti != null && ti.length > 0) {

                        for (int i = 0; i < ti.length; i++) {

                            DevicesLogicTree.TreeNode tmp = (DevicesLogicTree.TreeNode) ti[i].getData("node");

                            if (tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {

                                GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(), true, false);

                            } else {

                                if (tmp != null && !tmp.isDevice()) {

                                    ArrayList<DevicesLogicTree.TreeNode> treeNodes = new ArrayList<>();
                                    treeNodes.add(tmp);

                                    GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
                                }
                            }
                        }
                    }

                    /*
                     * DEL: Delete Device from the list
                     */
                } else if (e.keyCode == SWT.DEL) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {

                        TableItem[] ti = GuiApplicationMain.this.statisticsTable.getSelection();

                        if (ti != null && ti.length > 0) {

                            int response = MsgBox.displayYesToAllQuestionBox(GuiApplicationMain.this.sShell, "",
                                            GuiApplicationMain.this.glanw.al.bundle.getString("info.txt253") + "\n"
                                            + GuiApplicationMain.this.glanw.al.bundle.getString("deleteDevices.deleteAllCopies"));

                            if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {

                                // Nodes whose tree item is null are first made visible in the
                                // tree. Their tree items are read only afterwards, so this order
                                // must be kept. Null or disposed rows are kept out of the update
                                // list.
                                ArrayList<DevicesLogicTree.TreeNode> treeNodesToUpdate = new ArrayList<>();
                                ArrayList<DevicesLogicTree.TreeNode> treeNodesToDelete = new ArrayList<>();

                                for (int i = 0; i < ti.length; i++) {

                                    if (ti[i] != null && !ti[i].isDisposed()
                                                    && ((DevicesLogicTree.TreeNode) ti[i].getData("node")) != null
                                                    && ((DevicesLogicTree.TreeNode) ti[i].getData("node")).getNodeTreeItem() == null) {

                                        treeNodesToUpdate.add((DevicesLogicTree.TreeNode) ti[i].getData("node"));
                                    }

                                    treeNodesToDelete.add((DevicesLogicTree.TreeNode) ti[i].getData("node"));
                                }
                                DevicesGuiTree.getDevicesTreeInstance().showSelectedDevices(treeNodesToUpdate);
                                TreeItem[] treeItems = new TreeItem[treeNodesToDelete.size()];
                                for (int i = 0; i < treeNodesToDelete.size(); i++) {
                                    treeItems[i] = treeNodesToDelete.get(i).getNodeTreeItem();
                                }
                                // The last flag is true here but false in the context menu's
                                // delete.
                                DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(treeItems, (response == MsgBox.YES_TO_ALL), true);
                            }
                        }

                    } else {

                        String message = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                        ? GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1149")
                                        : GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1148"));

                        MsgBox.displayBox(GuiApplicationMain.this.statisticsTable.
                        getShell(), SWT.OK | SWT.ICON_WARNING, GuiApplicationMain.this.glanw.al.bundle.getString("info.txt1150"), message);
                    }
                }
            }
        });

        this.statisticsTable.addDragDetectListener(new DragDetectListener() {
            @Override
            public void dragDetected(DragDetectEvent event) {

                // Holding Ctrl when the drag starts marks it as a copy. dragFinished always resets
                // the flag.
                if ((event.stateMask & SWT.CTRL) != 0) {

                    DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = true;

                } else {

                    DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = false;
                }
            }
        });

        this.statisticsTable.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // The task is cancelled before its timer. A java.util.Timer created this way runs
                // a non-daemon thread that would outlive the widget and keep the JVM alive.
                if (GuiApplicationMain.this.statisticsTableSortTimerTask != null) {
                    GuiApplicationMain.this.statisticsTableSortTimerTask.cancel();
                    GuiApplicationMain.this.statisticsTableSortTimerTask = null;
                }
                if (GuiApplicationMain.this.statisticsTableSortTimer != null) {
                    GuiApplicationMain.this.statisticsTableSortTimer.cancel();
                    GuiApplicationMain.this.statisticsTableSortTimer = null;
                }
            }

        });

        // Defaults are written only when statsColumn1 is absent, giving seven columns with header
        // indexes 0, 5, 6, 7, 3, 14 and 15. Once statsColumn1 exists, the other keys are not
        // checked.
        if (!this.glanw.al.getApplicationConfigData().containsKey("statsColumn1")) {
            this.glanw.al.getApplicationConfigData().put("statsColumn1", "0");
            this.glanw.al.getApplicationConfigData().put("statsColumn2", "5");
            this.glanw.al.getApplicationConfigData().put("statsColumn3", "6");
            this.glanw.al.getApplicationConfigData().put("statsColumn4", "7");
            this.glanw.al.getApplicationConfigData().put("statsColumn5", "3");
            this.glanw.al.getApplicationConfigData().put("statsColumn6", "14");
            this.glanw.al.getApplicationConfigData().put("statsColumn7", "15");

        }

        // The first column has no header text and is flagged status_col. It is always created, so
        // configured columns start at table index 1.
        TableColumn tc = new TableColumn(this.statisticsTable, SWT.NONE);
        tc.setData("status_col", true);
        tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());

        // Keys statsColumn1 to statsColumn22 are read, one per header. A missing key is skipped
        // without ending the loop, so gaps in the numbering are allowed.
        for (int i = 0; i < this.statsTableHeaders.size(); i++) {
            if (this.glanw.al.getApplicationConfigData().containsKey("statsColumn" + (i + 1))) {

                // A value that is not a numeric string throws before a column is created, and that
                // entry is dropped.
                try {
                    int index = Integer.parseInt(this.glanw.al.getApplicationConfigData().get("statsColumn" + (i + 1)));
                    tc = new TableColumn(this.statisticsTable, SWT.NONE);
                    tc.setText(this.statsTableHeaders.get(index));
                    tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());
                    tc.pack();
                } catch (Exception e) {
                }
            }
        }

        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btChooseColumns = new Button(composite, SWT.PUSH);
        btChooseColumns.setText(this.glanw.al.bundle.getString("info.txt1169"));
        btChooseColumns.setLayoutData(gd);

        btChooseColumns.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                GuiApplicationMain.this.statisticTableColumnSelect(GuiApplicationMain.this.statisticsTable);
            }
        });


        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btRefresh = new Button(composite, SWT.PUSH);
        btRefresh.setText(this.glanw.al.bundle.getString("info.txt959"));
        btRefresh.setLayoutData(gd);

        btRefresh.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Refresh shows the first node selected in the device tree. With no selection it
                // passes null, like the initial fill.
                ArrayList<DevicesLogicTree.TreeNode> selectedNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);

                DevicesLogicTree.TreeNode selectedNode = null;
                if (selectedNodes != null && selectedNodes.size() > 0 && selectedNodes.get(0) != null) {
                    selectedNode = selectedNodes.get(0);
                }

                GuiApplicationMain.this.fillStatsTable(selectedNode, true);
            }
        });

        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.verticalAlignment = GridData.FILL;

        Button btExportTable = new Button(composite, SWT.PUSH);
        btExportTable.setText(this.glanw.al.bundle.getString("button.exportTable"));
        btExportTable.setLayoutData(gd);

        btExportTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                FileDialog fd = new FileDialog(GuiApplicationMain.this.sShell, SWT.SAVE);
                fd.setText(GuiApplicationMain.this.glanw.al.bundle.getString("global.save"));
                // Only the suggested name and filter are fixed. fd.open returns null when the
                // dialog is cancelled, and nothing is then exported.
                fd.setFileName("statistics_table.csv");

                String[] filterExt = { "*.csv" };
                fd.setFilterExtensions(filterExt);

                String selected = fd.open();

                if (selected != null) {
                    GuiApplicationMain.this.exportStatisticsTable(selected, GuiApplicationMain.this.statisticsTable);
                }
            }
        });

        // Opens the switch data export tool for the first selected tree node
        Button btExportSpecifiedDeviceData = new Button(composite, SWT.PUSH);
        btExportSpecifiedDeviceData.setText(this.glanw.al.bundle.getString("dataExportTool.button"));
        btExportSpecifiedDeviceData.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));

        btExportSpecifiedDeviceData.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                ArrayList<DevicesLogicTree.TreeNode> selectedNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);

                DevicesLogicTree.TreeNode selectedNode = null;
                if (selectedNodes != null && selectedNodes.size() > 0 && selectedNodes.get(0) != null) {
                    selectedNode = selectedNodes.get(0);
                }

                new SwitchDataGenerator().openWindow(GuiApplicationMain.this.sShell, selectedNode);
            }
        });
        // ----- Drag and Drop handling for statistics table
        // Allow dragging text
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        // Moves and copies are both offered. dragFinished disposes the source tree items only for
        // a completed move.
        int operations = DND.DROP_MOVE | DND.DROP_COPY;

        DragSource source = new DragSource(this.statisticsTable, operations);
        source.setTransfer(types);
        source.addDragListener(new DragSourceListener() {

            @Override
            public void dragStart(DragSourceEvent event) {
                TableItem[] selection = GuiApplicationMain.this.statisticsTable.getSelection();

                // A drag starts only with a selection. In client mode it also needs list edit
                // rights and an unlocked list.
                if (selection.length > 0) {

                    boolean doIt = false;

                    if (GuiApplicationMain.this.glanw.al.nmpClientMode) {
                        doIt = (ClientLoginManager.getInstance().getDeviceListEditRights()
                                && !DevicesList.getDevicesListInstance().isDeviceListLocked());
                    } else {
                        doIt = true;
                    }

                    if (doIt) {
                        event.doit = true;

                        // Both clipboard lists are emptied at drag start. dragSetData fills them,
                        // so they hold only this drag's nodes.
                        DevicesGuiTree.getDevicesTreeInstance().clipboardList.clear();
                        DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.clear();
                    } else {
                        event.doit = false;
                    }

                } else {
                    event.doit = false;
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event) {

                // The transferred text is just a marker. The dragged nodes and their tree items
                // travel in the tree's clipboard lists.
                event.data = "drag&drop_fromStats";

                for (int i = 0; i < GuiApplicationMain.this.statisticsTable.getSelection().length; i++) {

                    DevicesGuiTree.getDevicesTreeInstance().clipboardList.add((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node"));
                    DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.add(((DevicesLogicTree.TreeNode) GuiApplicationMain.this.statisticsTable.getSelection()[i].getData("node")).getNodeTreeItem());
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {

                /*
                 * Move: dispose the dragged tree items
                 */
                if (event.detail == DND.DROP_MOVE) {

                    // After a move, the dragged tree items are disposed. Null or already disposed
                    // items are skipped.
                    for (int i = 0; i < DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.size(); i++) {

                        if (DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i) != null && !DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i).isDisposed()) {

                            DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.get(i).dispose();
                        }
                    }
                }

                // The copy flag and the item list are reset for the next drag. clipboardList keeps
                // the dragged nodes.
                DevicesGuiTree.getDevicesTreeInstance().drag_copy[0] = false;
                DevicesGuiTree.getDevicesTreeInstance().clipboardItemList.clear();

                DevicesGuiTree.getDevicesTreeInstance().expandRootItems();
            }
        });

        // A named timer thread is created last. The dispose listener above cancels it.
        this.statisticsTableSortTimer = new Timer("StatsTableSortTimer");
        // Initial fill with no node selected. The same call is made by the refresh button when the
        // tree has no selection.
        fillStatsTable(null, true);
    }
	
	//Functions for generic table population **************************************************************
	public void fillStatsTable(TreeNode selectedTreeNode, boolean force)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		
		// Rebuild the table only if the selected group changed or a refresh is forced
		TreeNode prevSelectedNode=(TreeNode)statisticsTable.getData("selectedNode");
		TreeNode finalTreeNode=null;
		// A selected device stands for its parent group, so the table always lists a group's
		// devices; a null selection means the whole tree.
		if(selectedTreeNode!=null) finalTreeNode=selectedTreeNode.isDevice()?selectedTreeNode.getParentTreeNode():selectedTreeNode;
		// Reference comparison: the table is rebuilt only when the resolved group differs from the
		// one stored on the table, or when force is true. Otherwise only the sort at the end runs.
		if(prevSelectedNode!=finalTreeNode || force==true)
		{
			statisticsTable.setData("selectedNode",finalTreeNode);
			// removeAll disposes every earlier row, so TableItem references kept by tree nodes go
			// stale here; the update methods check isDisposed for this reason.
			statisticsTable.removeAll();
			
			ArrayList<TreeNode> childDeviceNodesList=new ArrayList<TreeNode>();
			
			String statText="";
			
			// -1 marks a range as unset. Both branches below set every range, so all three styles
			// are applied.
			int part1Length=-1, part1Start=-1;
			int part2Length=-1, part2Start=-1;
			int part3Length=-1, part3Start=-1;
			
			if(finalTreeNode!=null)
			{	
				finalTreeNode.getChildDeviceNodesList(childDeviceNodesList);
				statText="["+finalTreeNode.getTreeNodeName()+"] "+childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", "+finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
				
				// The style ranges are measured from the same pieces that build statText. For
				// example, a group "A" gives "[A] " with length 4, so part 2 starts at 4 and part
				// 3 starts at 4 plus part 2's length. If the text layout changes, change these
				// lengths with it, or the ranges will not match the text.
				part1Length=("["+finalTreeNode.getTreeNodeName()+"] ").length();
				part1Start=0;
				part2Length=(childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
				part2Start=part1Length;
				
				part3Length=(finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
				part3Start=part1Length+part2Length;
			}
			else
			{
				//No group selected: collect all devices of the tree
				DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
				
				ArrayList <TreeNode> roots=DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
				int alarmCounter=0;
				if(roots!=null)
				{
					for(TreeNode treeNode : roots) alarmCounter+=treeNode.alarmCounter;
				}
				statText="["+glanw.al.bundle.getString("info.txt994")+"] "+childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", "+alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
			
				
				part1Length=("["+glanw.al.bundle.getString("info.txt994")+"] ").length();
				part1Start=0;
				part2Length=(childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
				part2Start=part1Length;
				
				part3Length=(alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
				part3Start=part1Length+part2Length;
			}
		
			
			statisticsLabel.setText(statText);
			
			if(part1Start!=-1 && part1Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part1Start;
				styleRange.length = part1Length;
				styleRange.fontStyle = SWT.BOLD;
				statisticsLabel.setStyleRange(styleRange);
			}
			
			if(part2Start!=-1 && part2Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part2Start;
				styleRange.length = part2Length;
				styleRange.fontStyle = SWT.BOLD;
				styleRange.foreground = statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE);
				statisticsLabel.setStyleRange(styleRange);
			}
			
			if(part2Start!=-1 && part2Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part3Start;
				styleRange.length = part3Length;
				styleRange.fontStyle = SWT.BOLD;
				styleRange.foreground = GuiApplicationMain.cPastelLightRed;
				statisticsLabel.setStyleRange(styleRange);
			}
			
			
			statisticsLabel.pack();
			// Stored so updateStatsLabel can redraw the label without collecting the device list
			// again. Only the alarm count is read fresh.
			statisticsLabel.setData("grpSize",childDeviceNodesList.size());
			statisticsLabel.setData("grpTreeNode",finalTreeNode);
			
			for(TreeNode treeDeviceNode : childDeviceNodesList)
			{
				DeviceObject device = treeDeviceNode.getDeviceObject();
				if(device!=null)
				{
					TableItem ti=new TableItem(statisticsTable,SWT.NONE);
					ti.setData("node",treeDeviceNode);
					
					ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
					
					for(int i=1;i<statisticsTable.getColumnCount();i++)
					{
						// Columns are matched to data by header text, not by position, so columns
						// can be reordered. A header not found in statsTableHeaders leaves its
						// cell empty. Column 0 holds only the status image.
						int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
						if(dataIndex!=-1)
						{
							String data="";
							if(dataIndex==0) data=device.getDeviceAddressx();
							else if(dataIndex==1) data=device.getDeviceSubnetMask();
							else if(dataIndex==2) data=device.getDeviceGatewayAddress();
							else if(dataIndex==3) data=device.getDeviceMac();
							else if(dataIndex==4) data=device.getDeviceDhcpMode();
							else if(dataIndex==5) data=device.getDeviceName();
							else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
							else if(dataIndex==7) data=device.getDeviceLocation();
							else if(dataIndex==8) data=device.getDeviceContact();
							else if(dataIndex==9) data=device.getDeviceArticleNo();
							else if(dataIndex==10) data=device.getDeviceSerialNo();
							else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
							else if(dataIndex==12) data=device.getDeviceHardwareVersion();
							else if(dataIndex==13) data=device.getDeviceInventoryString();
							else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
							else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
							else if(dataIndex==16)
							{
								data = device.getDeviceUptime();
							}
							else if(dataIndex==17) data=device.getDeviceHostname();
							else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
							else if(dataIndex==19) data=device.getDeviceTemperature();
							else if(dataIndex==20)
							{
								// The two arrays are parallel, so keep the same length and order.
								// Negative entries are seconds and positive entries are minutes:
								// -5 maps to "5 sec" and 60 maps to "1 h". The device's interval
								// must be one of these values, because indexOf returns -1
								// otherwise and -1 cannot index valuesTxt.
								final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
								final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
								data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
							}
							else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
							
							// Getters may return null; the cell shows an empty string instead.
							if(data==null) data="";
							ti.setText(i,data);
						}
					}
					
					// The node keeps its row so later per-device updates can refresh that row in
					// place.
					treeDeviceNode.setNodeTableItem(ti);
				}
			}
			
			// Pack all the columns
			TableColumn[] tc=statisticsTable.getColumns();
			if(tc!=null)
			{
				for(TableColumn tableColumn : tc)
				{
					if(tableColumn!=null && !tableColumn.isDisposed()) tableColumn.pack();
				}
			}
			
			// Cancel the previous sort task, if any
			if(statisticsTableSortTimerTask!=null) statisticsTableSortTimerTask.cancel();
			
			// Schedule new timer-task
			statisticsTableSortTimerTask=new TimerTask()
			{
				@Override
				public void run()
				{
					// The task sorts only if a row changed since the last run. It clears the flag
					// first, so changes made during the sort trigger another sort on the next
					// tick.
					if(statsUpdated) 
					{
						statsUpdated=false;
						fireStatisticsTableSort();
					}
				}
			};
			
			// First run after 10 s, then every 5 s for up to 200 devices and every 60 s above
			// that, which limits how often large tables are sorted. statisticsTableSortTimer must
			// already exist here.
			int period=60000;
			if(childDeviceNodesList.size()<=200) period=5000;
			statisticsTableSortTimer.schedule(statisticsTableSortTimerTask,10000,period);
		}
		
		// Runs on every call, including when the table was not rebuilt.
		fireStatisticsTableSort();
	}
	
	/**
	 * Redraws the summary label from the group and size stored by fillStatsTable, using the
	 * current alarm counts. It must run on the SWT UI thread.
	 */
	private void updateStatsLabel()
	{
		String statText="";
		
		int part1Length=-1, part1Start=-1;
		int part2Length=-1, part2Start=-1;
		int part3Length=-1, part3Start=-1;
		
		TreeNode finalTreeNode=(TreeNode)statisticsLabel.getData("grpTreeNode");
		if(finalTreeNode!=null)
		{	
			statText="["+finalTreeNode.getTreeNodeName()+"] "+statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", "+finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
					
			part1Length=("["+finalTreeNode.getTreeNodeName()+"] ").length();
			part1Start=0;
			part2Length=(statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
			part2Start=part1Length;
			
			part3Length=(finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
			part3Start=part1Length+part2Length;
		}
		else
		{
			//Sum the alarms of all root nodes
			TreeNode treeNode=null;
			
			ArrayList <TreeNode> roots=DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
			int alarmCounter=0;
			if(roots!=null)
			{
				// The loop walks a copy, not the live root list.
				ArrayList <TreeNode> localRoots=new ArrayList<TreeNode>(roots);
				Iterator<TreeNode> itr = localRoots.iterator();
				while(itr.hasNext())
				{
					treeNode=itr.next();
					alarmCounter+=treeNode.alarmCounter;
				}
			}
			statText="["+glanw.al.bundle.getString("info.txt994")+"] "+statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", "+alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
		
			part1Length=("["+glanw.al.bundle.getString("info.txt994")+"] ").length();
			part1Start=0;
			part2Length=(statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
			part2Start=part1Length;
			
			part3Length=(alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
			part3Start=part1Length+part2Length;
					
		}
		statisticsLabel.setText(statText);
		
		if(part1Start!=-1 && part1Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part1Start;
			styleRange.length = part1Length;
			styleRange.fontStyle = SWT.BOLD;
			statisticsLabel.setStyleRange(styleRange);
		}
		
		if(part2Start!=-1 && part2Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part2Start;
			styleRange.length = part2Length;
			styleRange.fontStyle = SWT.BOLD;
			styleRange.foreground = statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE);
			statisticsLabel.setStyleRange(styleRange);
		}
		
		if(part2Start!=-1 && part2Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part3Start;
			styleRange.length = part3Length;
			styleRange.fontStyle = SWT.BOLD;
			styleRange.foreground = GuiApplicationMain.cPastelLightRed;
			statisticsLabel.setStyleRange(styleRange);
		}
		
		statisticsLabel.pack();
	}
	
	/**
	 * Refreshes one row and the summary label on the UI thread through asyncExec, so it can be
	 * called from any thread. treeDeviceNode must not be null because it is dereferenced before
	 * any check.
	 */
	public void updateStatsTableItem(final TableItem ti,final TreeNode treeDeviceNode)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		final DeviceObject device=treeDeviceNode.getDeviceObject();
		
		if(device==null || ti==null || ti.isDisposed())	return;
		
		GuiDisplay.getDisplayInstance().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again because the row can be disposed, for example by a table rebuild,
				// between scheduling and running.
				if(ti==null || ti.isDisposed())	return;
				
				ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
				
				// Null restores the default background.
				ti.setBackground(null);
				   	
				for(int i=1;i<statisticsTable.getColumnCount();i++)
				{
					int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
					if(dataIndex!=-1)
					{
						String data="";
						if(dataIndex==0) data=device.getDeviceAddressx();
						else if(dataIndex==1) data=device.getDeviceSubnetMask();
						else if(dataIndex==2) data=device.getDeviceGatewayAddress();
						else if(dataIndex==3) data=device.getDeviceMac();
						else if(dataIndex==4) data=device.getDeviceDhcpMode();
						else if(dataIndex==5) data=device.getDeviceName();
						else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
						else if(dataIndex==7) data=device.getDeviceLocation();
						else if(dataIndex==8) data=device.getDeviceContact();
						else if(dataIndex==9) data=device.getDeviceArticleNo();
						else if(dataIndex==10) data=device.getDeviceSerialNo();
						else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
						else if(dataIndex==12) data=device.getDeviceHardwareVersion();
						else if(dataIndex==13) data=device.getDeviceInventoryString();
						else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
						else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
						else if(dataIndex==16)
						{
							data = device.getDeviceUptime();
						}
						else if(dataIndex==17) data=device.getDeviceHostname();
						else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
						else if(dataIndex==19) data=device.getDeviceTemperature();
						else if(dataIndex==20)
						{
							final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
							final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
							data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
						}
						else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
						ti.setText(i,data!=null?data:"");
					}
				}
				   	
			    updateStatsLabel();
				
				// Marks the table for re-sorting on the next timer tick instead of sorting after
				// every single update.
				statsUpdated=true;
			}
		});
	}
	
	/**
	 * Same as updateStatsTableItem but runs directly on the caller's thread, so the caller must
	 * already be on the SWT UI thread.
	 */
	public void updateStatsTableItem_noSync(final TableItem ti,final TreeNode treeDeviceNode)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		final DeviceObject device=treeDeviceNode.getDeviceObject();
		
		if(device==null || ti==null || ti.isDisposed())	return;
				
		ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
		
		ti.setBackground(null);
		   	
		for(int i=1;i<statisticsTable.getColumnCount();i++)
		{
			int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
			if(dataIndex!=-1)
			{
				String data="";
				if(dataIndex==0) data=device.getDeviceAddressx();
				else if(dataIndex==1) data=device.getDeviceSubnetMask();
				else if(dataIndex==2) data=device.getDeviceGatewayAddress();
				else if(dataIndex==3) data=device.getDeviceMac();
				else if(dataIndex==4) data=device.getDeviceDhcpMode();
				else if(dataIndex==5) data=device.getDeviceName();
				else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
				else if(dataIndex==7) data=device.getDeviceLocation();
				else if(dataIndex==8) data=device.getDeviceContact();
				else if(dataIndex==9) data=device.getDeviceArticleNo();
				else if(dataIndex==10) data=device.getDeviceSerialNo();
				else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
				else if(dataIndex==12) data=device.getDeviceHardwareVersion();
				else if(dataIndex==13) data=device.getDeviceInventoryString();
				else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
				else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
				else if(dataIndex==16)
				{
					data = device.getDeviceUptime();
				}
				else if(dataIndex==17) data=device.getDeviceHostname();
				else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
				else if(dataIndex==19) data=device.getDeviceTemperature();
				else if(dataIndex==20)
				{
					final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
					final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
					data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
				}
				else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
				
				ti.setText(i,data!=null?data:"");
			}
		}
		   	
	    updateStatsLabel();
		
		// Sorting is deferred to the timer task, as in updateStatsTableItem.
		statsUpdated=true;
	}


	/**
	 * Opens a dialog to choose which columns the statistics table shows and in which order.
	 * The choice is stored in the application config data and the table is rebuilt on apply.
	 * 
	 * @param statisticTable
	 */
	private void statisticTableColumnSelect(Table statisticTable){
		final Shell sh = new Shell(statisticTable.getShell(), SWT.DIALOG_TRIM | SWT.TOOL);
		sh.setText(glanw.al.bundle.getString("info.txt741")+" - "+glanw.al.bundle.getString("info.txt1188"));
		// Four grid columns: available list, add/remove arrows, selected list, up/down arrows;
		// each label and button spans two, the separator all four.
		sh.setLayout(new GridLayout(4,false));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		Label l = new Label(sh, SWT.NONE);
		l.setText(glanw.al.bundle.getString("info.txt1189"));
		l.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalSpan = 2;
		l = new Label(sh, SWT.NONE);
		l.setText(glanw.al.bundle.getString("info.txt1190"));
		l.setLayoutData(gd);
		
		gd = new GridData();
		gd.widthHint = 150;
		gd.heightHint = 250;
		final List availableColumnsList = new List(sh, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		// Every header starts out as available; the ones the table already shows are moved to the
		// right-hand list just before the dialog opens.
		Iterator<String> it = statsTableHeaders.iterator();
		while(it.hasNext()){
			String item = it.next();
			availableColumnsList.add(item);
		}
		availableColumnsList.setLayoutData(gd);
		Composite c = new Composite(sh, SWT.NONE);
		c.setLayout(new GridLayout(1, true));
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		final Button selectOne = new Button(c, SWT.ARROW | SWT.RIGHT);
		selectOne.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Button unselectOne = new Button(c, SWT.ARROW | SWT.LEFT);
		unselectOne.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		gd = new GridData();
		gd.widthHint = 150;
		gd.heightHint = 250;
		final List selectedColumnsList = new List(sh, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		selectedColumnsList.setLayoutData(gd);
		c = new Composite(sh, SWT.NONE);
		c.setLayout(new GridLayout(1, true));
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		final Button moveUp = new Button(c, SWT.ARROW);
		moveUp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Button moveDown = new Button(c, SWT.ARROW | SWT.DOWN);
		moveDown.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		selectOne.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = availableColumnsList.getSelection();
				if(selection != null && selection.length>0){
					for(String item : selection){
						availableColumnsList.remove(item);
						selectedColumnsList.add(item);
					}
				}
			}
		});
		
		unselectOne.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				if(selection != null && selection.length>0){
					for(String item : selection){
						selectedColumnsList.remove(item);
						availableColumnsList.add(item);
					}
				}
			}
		});
		
		moveUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				// Only a single selected item is moved; a multi-selection is ignored.
				if(selection != null && selection.length==1){
					String item = selection[0];
					int index = selectedColumnsList.indexOf(item);
					if(index >= 1){
						selectedColumnsList.remove(index);
						selectedColumnsList.add(item, index-1);
						// Reselecting the moved item lets repeated clicks keep moving the same
						// entry.
						selectedColumnsList.deselectAll();
						selectedColumnsList.select(index-1);
					}
				}
			}
		});
		
		moveDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				if(selection != null && selection.length==1){
					String item = selection[0];
					int index = selectedColumnsList.indexOf(item);
					if(index < selectedColumnsList.getItemCount()-1){
						selectedColumnsList.remove(index);
						selectedColumnsList.add(item, index+1);
						selectedColumnsList.deselectAll();
						selectedColumnsList.select(index+1);
					}
				}
			}
		});
		
		new Label(sh, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
		
		final Button btApply = new Button(sh, SWT.PUSH);
		btApply.setText(glanw.al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				String [] selectedItems = selectedColumnsList.getItems();
				// With an empty selected list nothing is changed; the config and table stay as
				// they were and the dialog just closes.
				if(selectedItems!=null && selectedItems.length>0){
					// remove old config data
					Object [] keys = glanw.al.getApplicationConfigData().keySet().toArray();
					for(Object key : keys){
						if(((String)key).startsWith("statsColumn")){
							glanw.al.getApplicationConfigData().remove(key);
						}
					}
					// add new config
					for(int i=0; i<selectedItems.length; i++){
						String key="statsColumn"+(i+1);
						glanw.al.getApplicationConfigData().put(key, ""+statsTableHeaders.indexOf(selectedItems[i]));
					}
					// remove old statistic table
					statisticTable.removeAll();
					for(TableColumn tc : statisticTable.getColumns()){
						tc.dispose();
					}
					// This untitled column stays at index 0 ahead of the chosen ones; the export
					// loop starts at 1 to leave it out.
					TableColumn tc = new TableColumn(statisticsTable, SWT.NONE);
					// generate new statistic table
					for(int i = 0; i< statsTableHeaders.size(); i++){
						if(glanw.al.getApplicationConfigData().containsKey("statsColumn"+(i+1))){
							try{
								tc = new TableColumn(statisticsTable, SWT.NONE);
								tc.setText(statsTableHeaders.get(Integer.parseInt((glanw.al.getApplicationConfigData().get("statsColumn"+(i+1))))));
								tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());
								tc.pack();
							}catch(Exception ex){
							}
						}
					}
					//update table data
					if(DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount() == 1 && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0]!=null){
						TreeItem selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0];
						fillStatsTable((DevicesLogicTree.TreeNode) selection.getData("node"),true);
					}else{
						fillStatsTable(null,true);
					}
				}
				sh.close();
			}
		});
		
		final Button btCancel = new Button(sh, SWT.PUSH);
		btCancel.setText(glanw.al.bundle.getString("global.buttonCancel"));
		btCancel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		// Columns whose text isn't a header, such as the untitled first one, stay out of the
		// selected list.
		TableColumn[] currentColumns = statisticTable.getColumns();
		if(currentColumns!=null && currentColumns.length>0){
			for(TableColumn tableColumn : currentColumns){
				String item = tableColumn.getText();
				int index = availableColumnsList.indexOf(item);
				if(index != -1){
					selectedColumnsList.add(item);
					availableColumnsList.remove(item);
				}
			}
		}
		
		sh.pack();
		sh.open();
		// Blocks the caller until the dialog is disposed by Apply, Cancel or closing the window.
		while (!sh.isDisposed()) {
			if (!sh.getDisplay().readAndDispatch()) sh.getDisplay().sleep();
		}
	}

	private void exportStatisticsTable(String exportPath, Table statisticTable){
		if(statisticTable!=null && !statisticTable.isDisposed()){
			try {
				TableColumn[] tableColumns = statisticTable.getColumns();
				TableItem[] tableItems = statisticTable.getItems();
				// No file is created when the table has no columns or no rows.
				if(tableColumns!=null && tableColumns.length>0 && tableItems!=null && tableItems.length>0){
					BufferedWriter out = new BufferedWriter(new FileWriter(exportPath));
					
					String header = "";
					// Starts at 1 to skip the untitled first column; every field ends with ';' and
					// every line with '\n'.
					for(int i=1; i<tableColumns.length; i++){
						header+=tableColumns[i].getText()+";";
					}
					out.write(header+"\n");
					for(TableItem tableItem : tableItems){
						String dataRow = "";
						for(int i=1; i<tableColumns.length; i++){
							dataRow+=tableItem.getText(i)+";";
						}
						out.write(dataRow+"\n");
					}
					out.close();
				}
			} catch (Exception e3) {
				// Write failures are only logged; the caller gets no error.
				NmpLogManager.getLogManager().debugLog(e3);
			}
		}
	}
	
	

	/**
	 * Creates the tabs with textual information for the given device or, without a device, for the tree selection.
	 * The previously selected tab is selected again if a tab with the same text exists.
	 */
	public void createTextTabs(DeviceObject device,int nodeId,int rackId,int slotId,int moduleType) {

		// Nothing is rebuilt unless the device status part is selected, so the tabs from an
		// earlier call stay as they were.
		if(!NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().isPartSelected("brivano.part.deviceStatus")) {return;}
		if(backTextComposite==null||backTextComposite.isDisposed()) {return;}
		
		// Holds the text of the previously selected tab. An empty string means there is nothing to
		// restore, and the first tab is selected further down.
		String list="";
		if(glanw.cTabFolderText!=null&&!glanw.cTabFolderText.isDisposed()) {
			// The text is kept only when the old folder had more than one tab. With a single tab,
			// list stays empty and the new folder simply starts on tab 0.
			list=(glanw.cTabFolderText.getSelection()!=null&&glanw.cTabFolderText.getItemCount()>1&&!glanw.cTabFolderText.getSelection().isDisposed())?glanw.cTabFolderText.getSelection().getText():"";
			// The selected text must be read before this dispose, because the old items are gone
			// afterwards. Every call replaces the whole folder with a new one.
			glanw.cTabFolderText.dispose();
		}

		glanw.cTabFolderText = new CTabFolder(backTextComposite, SWT.BORDER);
		glanw.cTabFolderText.setSimple(true);
		if(glanw.textInfoFont!=null) {glanw.cTabFolderText.setFont(glanw.textInfoFont);}
		glanw.cTabFolderText.setSelectionForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));

		// The folder stays hidden while tabs are added and the selection is restored, and is shown
		// only at the end. The partly built state is never drawn.
		glanw.cTabFolderText.setVisible(false);
		CTabItem generalInfoTabItem;
		
		// With no device and nothing selected in the tree, a single group info tab is built for a
		// null node.
		if(device==null&&DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==0){
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			createSelectedGroupInfo(generalInfoTabItem,null);

		}
		else if(device==null&&DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1){
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			DevicesLogicTree.TreeNode tn=(DevicesLogicTree.TreeNode) DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node");
			// Device nodes are passed on as null, so createSelectedGroupInfo only ever gets a
			// group node or null.
			tn=tn!=null&&!tn.isDevice()?tn:null;
			createSelectedGroupInfo(generalInfoTabItem,tn);
		}
		else if(device!=null&&device.getDeviceType()!=-1){

			// Device types that match none of the branches below create no tabs at all. A null
			// device with several tree items selected, or a device of type -1, goes to the final
			// else branch instead.
			if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_2||device.getDeviceType()==DeviceTypeAndStatus.SNMP_3||device.getDeviceType()==DeviceTypeAndStatus.SNMP_14||device.getDeviceType()==DeviceTypeAndStatus.SNMP_28){
				//create the general Device info table for Selvevio SNMP device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				//create the Module table for Selvevio SNMP device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt3"));
				// The tab is always created, but its table is filled only when SNMP data is
				// present. Without that data the tab stays empty. The same rule applies to every
				// table tab below.
				if(device.getDeviceHashMapDataSNMP()!=null) {createDeviceModulesTableSelvevioSnmp(device,generalInfoTabItem);}

				
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_12_NEW||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_12_OLD||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_24_NEW||device.getDeviceType()==DeviceTypeAndStatus.SNMP_CONV_24_OLD||device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_12_NEW||device.getDeviceType()==DeviceTypeAndStatus.UDP_CONV_24_NEW){

				new ConverterCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.IP_MUX_1||device.getDeviceType()==DeviceTypeAndStatus.IP_MUX_4){
				
								
				new IpMuxCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SMART_IO_MODULE){
				
				
				
				new SmartIoCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.FISEC_FM_100){				
				
				
				new FisecFm100CTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_2||device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_4
					||device.getDeviceType()==DeviceTypeAndStatus.GTDM_MUX_8){
				//create the general Device info table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				

				//create the Uplink table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt274"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxUplinkTable(device,generalInfoTabItem);}
				
				//create the Ethernet table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt275"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxEthernetTable(device,generalInfoTabItem);}

				//create the E1/T1 table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt276"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxE1T1Table(device,generalInfoTabItem);}

				//create the Vlan table for the TDM mux...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText("Vlan");
				if(device.getDeviceHashMapDataSNMP()!=null) {createTdmMuxVlanTable(device,generalInfoTabItem);}
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.GIGA10_SMALL||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_SMALL_8SLOT||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_6HU||device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU||device.getDeviceType()==DeviceTypeAndStatus.GIGA100_1HU)
			{
				
				new Modular10GSystemCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			else if(device.getDeviceType()!=-1&&device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE){
				
				// This is the only handler that receives nodeId, rackId, slotId and moduleType.
				// The other branches ignore them.
				new TeraMileSystemCTabInfo().createTextInfo(device, nodeId, rackId, slotId, moduleType, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.RAMAN){				
				
				new RamanCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_NON_SELVEVIO){				
				
				new NonSelvevioDeviceCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
				
				new SwitchDeskCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
				
				new SwitchDeskMS453490MCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
				
				new MS400834M_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
				
				new MS653410MX_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
				
				new Utepo_StatusPanelFactory(device,glanw.cTabFolderText).createStatusPanels();
			}
			
			
  
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX||device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX){
				
				new SwitchExpertCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3){
				
				new Modular3SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
				
				// Only the handlers for types 100 and 110 to 113 receive the remembered tab text.
				// They are passed the same value that the restore code below uses.
				new SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML||device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED){
				
				new G6SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){
				
				new JsonGui_SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			else if(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
				
				new JsonGui_SwitchCTabInfo().createTextInfo(device, glanw.cTabFolderText,glanw.textInfoFont,list);
			}
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.MODBUS_DEVICE&&device instanceof ModBusDeviceObject){
				
				new ModBusDeviceCTabInfo().createTextInfo((ModBusDeviceObject) device, glanw.cTabFolderText,glanw.textInfoFont);
			}
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.SCALANCE||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_4C_L3||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_8C_L3||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_4C||device.getDeviceType()==DeviceTypeAndStatus.SCALANCE_XM408_8C){
				
				new ScalanceCTabInfo().createTextInfo(device, glanw.cTabFolderText);
			}
			
			
			
			else if(device.getDeviceType()==DeviceTypeAndStatus.CWDM_8) {
				
				//create the general Device info table for Cwdm Device.. for the same tab uses the Selvevio Device Object..
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt1"));
				createDeviceGeneralInfoSelvevioSnmp(device,generalInfoTabItem);
				
				//create the Port table for CWDM device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt745"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPortTable(device,generalInfoTabItem);}
				
				//create the Local Module table for CWDM device...
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt746"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLocalModuleTable(device,generalInfoTabItem);}

				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt747"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLineModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt748"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPowerModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt749"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmLineIntTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt750"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmPassiveModuleTable(device,generalInfoTabItem);}
				
				generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
				generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt751"));
				if(device.getDeviceHashMapDataSNMP()!=null) {createCwdmChProtTable(device,generalInfoTabItem);}

			}
					
		}
		else{
			
			//no usable device: only a single information tab...
			generalInfoTabItem = new CTabItem(glanw.cTabFolderText, SWT.NONE);
			generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt8"));
		}
		
		// Restores the previous selection by matching tab text. The first tab with equal text
		// wins, and any later duplicates are ignored.
		CTabItem[] cti=glanw.cTabFolderText.getItems();
		
		if(cti!=null&&!list.equals("")){
			
			boolean loop=false;
			
			for(CTabItem c:cti){
				
				if(c.getText().equals(list)){
					
					if(c!=null&&glanw.cTabFolderText.indexOf(c)!=-1){
						
							// In SWT, setSelection does not send a Selection event. The event is
							// fired by hand so that listeners react as if the user had picked this
							// tab.
							glanw.cTabFolderText.setSelection(c);
							Event e = new Event();
					        e.item =c;
					        
					        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
					        loop=true;
						}
					break;
					}
				}
			
			// If the remembered text is not found among the new tabs, the first tab is selected
			// instead.
			if(!loop) {
				
				// If the folder has no tabs, CTabFolder ignores index 0. getSelection then returns
				// null, and listeners receive an event whose item is null.
				glanw.cTabFolderText.setSelection(0);
				Event e = new Event();
		        e.item = glanw.cTabFolderText.getSelection();
		        
		        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
				
			}
		
		}
		
		
		
		else if(cti!=null&&list.equals("")){
			
				
				// No remembered text, so the first tab is selected. The event is fired by hand for
				// the same reason as above.
				glanw.cTabFolderText.setSelection(0);
				Event e = new Event();
		        e.item = glanw.cTabFolderText.getSelection();
		        
		        glanw.cTabFolderText.notifyListeners(SWT.Selection, e);
				
			
		
		}

		glanw.cTabFolderText.setVisible(true);
		
		// The new folder is a fresh child of backTextComposite, so a layout is needed for it to be
		// sized and placed.
		backTextComposite.layout();
	}
    
    /**
     * shows device visualization
     */
    public void createDeviceVisualisation(final DeviceObject device, final int nodeId, final int rackId){ 
        // Builds the view for device, or the logo when device is null. Nothing happens unless the
        // device visualisation part is selected and the back composite exists and is not disposed.
        // nodeId and rackId are only passed on for LMMP devices.
        if(!NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().isPartSelected("brivano.part.deviceVisualization"))
        {
            return;
        }
		if (backVisComposite != null && !backVisComposite.isDisposed()){     
			// Every image loaded in this call goes into this map, keyed by file name. The dispose
			// listener below frees them all when deviceVisualisation is disposed, so the images
			// live exactly as long as the view built here.
			final HashMap <String, Image> imageRegistry = new HashMap<String, Image>();
			
			// Disposing the previous view runs its dispose listener, which frees the previous
			// call's images before new ones load. Its scrolled composite is replaced as well.
			if (deviceVisualisation != null && !deviceVisualisation.isDisposed()){  
				deviceVisualisation.dispose();
				compositeVis.dispose();
			}
			
	    	GridData gridDataVis = new GridData();  
			gridDataVis.grabExcessVerticalSpace = true;
			gridDataVis.grabExcessHorizontalSpace = true;
			gridDataVis.horizontalAlignment = 2; 	
			gridDataVis.verticalAlignment = 2;
			
			compositeVis = new ScrolledComposite(backVisComposite, SWT.H_SCROLL | SWT.V_SCROLL); 
			compositeVis.setLayoutData(gridDataVis); 
			compositeVis.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
	
			deviceVisualisation = new org.eclipse.swt.widgets.Composite(compositeVis, SWT.NONE);       
			deviceVisualisation.addDisposeListener(
					new DisposeListener()
					{ 
						public void widgetDisposed(DisposeEvent e) { 
							Object[] keySet = imageRegistry.keySet().toArray();
					    	for(int i=0; i<keySet.length; i++){
					    		if(imageRegistry.get(keySet[i]) != null){
					    			(imageRegistry.get(keySet[i])).dispose();
					    		}
					    	}
					    	imageRegistry.clear();
						}										 
					});
			
			// With no device, only logo_big is shown, and nothing at all if it is not loaded.
			if (device == null){
				FormLayout deviceLayout = new FormLayout();
				deviceLayout.marginHeight = 0;
				deviceLayout.marginWidth = 0; 
			
				
				final Image moduleImage = logo_big;
				FormData moduleLayoutData = new FormData();
				if(moduleImage != null) {
					Composite module  = new Composite(deviceVisualisation, SWT.NONE);
					moduleLayoutData.top = new FormAttachment(0, 0);
					moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
					moduleLayoutData.left = new FormAttachment(0, 0);
					moduleLayoutData.width = moduleImage.getImageData().width;
					module.setBackgroundImage(moduleImage);
					module.setLayoutData(moduleLayoutData);
				}
				deviceVisualisation.setLayout(deviceLayout);
				deviceVisualisation.layout();
				Point pt = deviceVisualisation.computeSize(-1, -1);
				deviceVisualisation.setSize(pt);  
				
				// The logo view has no scroll bars.
				compositeVis.getVerticalBar().dispose(); 
				compositeVis.getHorizontalBar().dispose(); 
				compositeVis.setContent(deviceVisualisation);
				backVisComposite.layout();
				// When the separate visualisation shell is open, the content is moved into it and
				// the shell is resized to fit.
				if(shellVis != null && !shellVis.isDisposed()) {
					deviceVisualisation.setParent(shellVis);
					shellVis.layout();
					shellVis.pack();
				}
			}
			else if (device != null && device.getDeviceHashMapDataSNMP() == null && !device.checkDeviceUdpDataFrame("M") && !device.checkDeviceUdpDataFrame("C0") && device.getTeraMileDeviceData() == null && !device.checkDeviceUdpDataFrame("Y")) {
				Label l = new Label(deviceVisualisation, SWT.CENTER);
				l.setBounds(10, 10, 300, 20);
				l.setText(glanw.al.bundle.getString("info.txt1004"));
			}
			else if (device != null && (device.getDeviceHashMapDataSNMP() != null || device.checkDeviceUdpDataFrame("M") || device.checkDeviceUdpDataFrame("C0") || device.getTeraMileDeviceData() != null || device.checkDeviceUdpDataFrame("Y")))
			{
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28){
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// The row count is the type value divided by 14, with 14 slots per row.
					int rows = device.getDeviceType() / 14;
					for(int i=1; i<=rows; i++){
				
						// Each button attaches to the left of last. beforeLast is the button
						// before that. Both are reset per row, so every row starts at x = 0.
						Button beforeLast = null;
						Button last = null;
						// Row i covers slots 14*(i-1)+1 to 14*i, so row 2 covers 15 to 28. j is
						// also advanced inside the body for wide modules, so not every slot gets a
						// button.
						for(int j=1+14*(i-1); j<=14*i; j++){ 
							boolean tdm = false;
							int tdmModules = 0;
							FormData moduleLayoutData = new FormData();
							FormData moduleStatusLayoutData = new FormData();
							final int slotNo;
							// an MS416440M power module is shown with the number of the slot before it
							int slotTemp = j;
							// A power module is recognised by article number MS416440M together
							// with "ower" in its description.
							if(deviceData.get("artNo." + j) != null && deviceData.get("artNo." + j).equals("MS416440M")){
								if(deviceData.get("description." + j) != null && deviceData.get("description." + j).indexOf("ower") != -1){
									slotTemp = j - 1;
								}
							}
							slotNo = slotTemp;
							Button module  = new Button(deviceVisualisation, SWT.PUSH);
							final Label moduleStatus = new Label(deviceVisualisation, 16779265);
							// A slot counts as occupied only if it has an alarm entry and an
							// article number other than "unknown". Alarm "0" shows green, "1" red,
							// "2" yellow, and anything else gray "unknown". Unoccupied slots show
							// gray "empty". Labels use slotNo, which for a power module is j - 1.
							if(deviceData != null && deviceData.get("artNo." + j) != null  && !deviceData.get("artNo." + j).equals("unknown") && deviceData.get("moduleAlarm." + j) != null){
								String status = deviceData.get("moduleAlarm." + j);
								if(status != null && status.equals("0")){
									moduleStatus.setBackground(cPastelLightGreen);
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else if(status != null && status.equals("1")){
									moduleStatus.setBackground(cPastelLightRed);
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else if(status != null && status.equals("2")){
									moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else{
									moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
									moduleStatus.setText(slotNo + " unknown");
								}
							}
							else{ 
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
								moduleStatus.setText(slotNo + " empty");
							} 
							
							Image moduleImage = null;
							String imageKey = null;
							if(deviceData != null){
								try {
									if(deviceData.get("artNo." + j) != null){
										imageKey = glanw.getModuleImage(deviceData.get("artNo." + j));
										// A TDM chassis also needs the tdm.jpg overlay, which is
										// kept under "tdm.jpg" and later handed to
										// addTdmModuleImage. The chassis picture itself is still
										// loaded below under its own key.
										if(imageKey.equals("tdm_chassis.jpg")){
											InputStream is = getClass().getResourceAsStream("/images/modular_system/tdm.jpg");
											if (is != null && !imageRegistry.containsKey("tdm.jpg")){
												moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
												imageRegistry.put("tdm.jpg", moduleImage);
												is.close();
											}
										}
										// If this slot has no known image and the next slot is an
										// MS416440M power module, this button attaches to the
										// module two positions back instead of the previous one.
										// It therefore takes the previous module's horizontal
										// position.
										if(imageKey.equals("unknown.jpg") && deviceData.get("artNo." + (j+1)) != null && deviceData.get("artNo." + (j+1)).equals("MS416440M")) {
											if(deviceData.get("description." + (j+1)) != null && deviceData.get("description." + (j+1)).indexOf("ower") != -1){
												last = beforeLast;
											}
										}
									}
									else{
										  imageKey = "unknown.jpg";
									}
									InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
									// Each file is read once per call, and later slots with the
									// same key reuse the registered image. moduleImage then stays
									// null, so the registry, not moduleImage, decides whether a
									// picture is shown.
									if (is != null && !imageRegistry.containsKey(imageKey)){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}
								} catch (IOException e1) {
								}
							}
							else{
								try {
									// Without SNMP data, the picture from empty.jpg is registered
									// under the "unknown.jpg" key.
									imageKey = "unknown.jpg";
									InputStream is = getClass().getResourceAsStream("/images/modular_system/empty.jpg");
									if (is != null && !imageRegistry.containsKey("unknown.jpg")){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
										imageRegistry.put("unknown.jpg", moduleImage);
										is.close();
									}
								} catch (IOException e1) {
								}
							}
		
							if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
								Image img = imageRegistry.get(imageKey);
								// Each row is 252 px of modules plus a 15 px status line, so row i
								// starts at (i-1)*267. Row 2 spans 267 to 519, and its status
								// label ends at 534.
								moduleLayoutData.top = new FormAttachment(0, (i-1)*252 + (i-1)*15 );
								moduleLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 + (i-1)*15 );
								if (last == null){
									moduleLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								moduleLayoutData.width = img.getImageData().width;
								module.setImage(img);
								moduleStatusLayoutData.top = new FormAttachment(module);
								moduleStatusLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 + (15*i));
								if (last == null){
									moduleStatusLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleStatusLayoutData.left = new FormAttachment(last);
								}
								moduleStatusLayoutData.width = img.getImageData().width;
		
							    // The image width tells how many 60 px slots the module covers. j
							    // is moved past the extra slots so they get no button of their
							    // own: 120 skips one slot and 180 skips two. At j=3 a 120 px
							    // module makes the next iteration start at slot 5.
							    if(img.getImageData().width == 120){
							    	j = j+1;
							    }
							    else if(img.getImageData().width == 180){
							    	j = j+2;
							    }
							    else if(img.getImageData().width == 360){
							    	// A 360 px image is a TDM chassis, six slots wide. If the
							    	// current slot itself holds an MS416440M power module, variant
							    	// 2 is drawn and j moves on by 4, so the loop resumes five
							    	// slots later. Otherwise j moves on by 5 and the loop resumes
							    	// six slots later. The status is only replaced for alarm
							    	// values "0" and "1"; any other value keeps the label set
							    	// above.
							    	tdm=true;
							    	String statusTxt = moduleStatus.getText();
							    	Color statusCol = moduleStatus.getBackground();
							    	
							    	if(deviceData.get("artNo." + j) != null && deviceData.get("artNo." + j).equals("MS416440M") && deviceData.get("description." + j) != null && deviceData.get("description." + j).indexOf("ower") != -1) {
							    		// The overlay registered under "tdm.jpg" by the chassis
							    		// load above is drawn onto the chassis button.
							    		glanw.addTdmModuleImage(module,2, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    		if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0")){
							    			statusTxt = j + " - empty, "+(j+1)+" - ok";
							    			statusCol = cPastelLightGreen;
							    		}
							    		else if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")){
							    			statusTxt = j + " - empty, "+(j+1)+" - alarm";
							    			statusCol = cPastelLightRed;
							    		}
							    		 
							    		j = j+4;
							    		tdmModules=2;
							    	}
							    	else{
							    		// Variant 3 is used when the next slot holds an MS416440M,
							    		// and both slots are reported; an alarm in either marks
							    		// both as alarm. Otherwise variant 1 is used and the
							    		// second slot is shown as empty.
							    		if(deviceData.get("artNo." + (j+1)) != null && deviceData.get("artNo." + (j+1)).equals("MS416440M")){
							    			glanw.addTdmModuleImage(module,3, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    			if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0") && deviceData.get("moduleAlarm." + (j+1)) != null && deviceData.get("moduleAlarm." + (j+1)).equals("0")){
							    				statusTxt = j + " - ok, "+(j+1)+" - ok";
							    				statusCol = cPastelLightGreen;
							    			}
							    			else if((deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")) || (deviceData.get("moduleAlarm." + (j+1)) != null && deviceData.get("moduleAlarm." + (j+1)).equals("1"))){
							    				statusTxt = j + " - alarm, "+(j+1)+" - alarm";
							    				statusCol = cPastelLightRed;
							    			}
							    			
							    			tdmModules=3;
							    		}
							    		else{
							    			glanw.addTdmModuleImage(module,1, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    			if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0")){
							    				statusTxt = j + " - ok, "+(j+1)+" - empty";
							    				statusCol = cPastelLightGreen;
							    			}
							    			else if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")){
							    				statusTxt = j + " - alarm, "+(j+1)+" - empty";
							    				statusCol = cPastelLightRed;
							    			}
							    			tdmModules=1;
							    		}
							    		
							    		j = j+5;
							    	}
							    	moduleStatus.setText(statusTxt);
							    	moduleStatus.setBackground(statusCol);
							    } 

							    // The listeners need final copies. tdmModules is 0 for a normal
							    // module, otherwise the chassis variant 1, 2 or 3.
							    final boolean tdmFin = tdm;
							    final int tdmModulesFin = tdmModules;
							    module.addSelectionListener(
								    		new SelectionAdapter(){	
	
												@Override
												public void widgetSelected(SelectionEvent e) {  
													glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, tdmFin);
												}
											});  
					
							    module.addMouseListener(new MouseListener(){

									public void mouseDoubleClick(MouseEvent e) {
									}

									public void mouseDown(MouseEvent e) {
										// Mouse buttons 2 and 3 open the port description window.
										// A left click is handled by the selection listener
										// instead.
										if(e.button == 2 || e.button ==3){
											glanw.displayModulePortDescription(sShell, device, slotNo, tdmFin, tdmModulesFin);
										}
									}

									public void mouseUp(MouseEvent e) {
									}} 
									
								);
							    
							    
							    // The tooltip is only set when the device has any port
							    // descriptions. Keys have the form "s<slot>p<port>" for ports 1 to
							    // 6, so "s3p2" is port 2 of slot 3. They are looked up with
							    // slotNo, not j.
							    if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
									String tooltip_text = "";  
									for(int y = 1; y<=6; y++) {
										String port_desc = "s"+slotNo+"p"+y;
										if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
											tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
										}
									} 
									String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
									if (!tooltip_text.equals("")) {
										module.setToolTipText(module_text+"\n\n"+tooltip_text);
									}
									else{
										module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
									}
								}
							    
								glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey); 
							}
							else{
								moduleLayoutData.top = new FormAttachment(0, (i-1)*252);
								moduleLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 );
								moduleLayoutData.left = new FormAttachment(0);
								if (last == null){
									moduleLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								moduleLayoutData.width = 60;
							}
							module.setLayoutData(moduleLayoutData);
							moduleStatus.setLayoutData(moduleStatusLayoutData);
							// Shift the chain so the next button attaches to this one.
							beforeLast = last;
							last  = module;
						} 
					}
		
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_2){ 
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// Slots are stacked in descending order: the first row shows slot 2 and the
					// second row shows slot 1.
					int reverseCount=2;
			
					for(int i=1; i<=2; i++){ 
						FormData moduleLayoutData = new FormData();
						FormData moduleStatusLayoutData = new FormData();
						final int slotNo = reverseCount;
							
						Button module  = new Button(deviceVisualisation, SWT.PUSH);
						module.addSelectionListener(
								new SelectionAdapter(){	

									public void widgetSelected(SelectionEvent e) {   
										glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, false);
									}
								});
						 
						module.addMouseListener(new MouseListener(){

							public void mouseDoubleClick(MouseEvent e) {
							}

							public void mouseDown(MouseEvent e) {
								if(e.button == 2 || e.button ==3){
									glanw.displayModulePortDescription(sShell, device, slotNo, false, 0);
								} 
							}

							public void mouseUp(MouseEvent e) {
							}
						
						});
						
						if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
							String tooltip_text = "";  
							for(int y = 1; y<=6; y++) {
								String port_desc = "s"+slotNo+"p"+y;
								if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
									tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
								}
							} 
							String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
							if (!tooltip_text.equals("")) {
								module.setToolTipText(module_text+"\n\n"+tooltip_text);
							}
							else{
								module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
							}
						}
						final Label moduleStatus = new Label(deviceVisualisation, SWT.CENTER | SWT.BORDER );
						if(deviceData != null && deviceData.get("artNo." + slotNo) != null  && !deviceData.get("artNo." + slotNo).equals("unknown") && deviceData.get("moduleAlarm." + slotNo) != null){
							String status = deviceData.get("moduleAlarm." + slotNo);
							if(status != null && status.equals("0")){
								moduleStatus.setBackground(cPastelLightGreen);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("1")){
								moduleStatus.setBackground(cPastelLightRed);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("2")){
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else{
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
								moduleStatus.setText(slotNo + " unknown");
							}
						}
						else{ 
							moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
							moduleStatus.setText(slotNo + " empty");
						}
						
						Image moduleImage = null;
						String imageKey = null;
						if(deviceData != null){
							try {
								if(deviceData.get("artNo." + slotNo) != null)
									imageKey = glanw.getModuleImage(deviceData.get("artNo." + slotNo));
								// A slot without an article number shows empty.jpg. If deviceData
								// is null, imageKey stays null, the registry lookup below fails,
								// and the placeholder is used.
								if (imageKey == null) 
									imageKey = "empty.jpg";
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if (is != null && !imageRegistry.containsKey(imageKey)){
									Image temp = new Image(GuiDisplay.getDisplayInstance(),is);
									// Images are stored rotated. The unrotated source is disposed
									// at once, and only the rotated copy is owned by the registry
									// and freed with the view.
									moduleImage = new Image(GuiDisplay.getDisplayInstance(),glanw.rotate(temp.getImageData(), SWT.LEFT));
									temp.dispose();
									imageRegistry.put(imageKey, moduleImage);
									is.close();
								} 
							} catch (IOException e1) {
							}
						}
	
						if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
							Image img = imageRegistry.get(imageKey);
							// Each row is 60 px high plus a 15 px status line. Row 2 starts at 75
							// and ends at 135, and its status ends at 150.
							moduleLayoutData.top = new FormAttachment(0, (i-1)*60+ (i-1)*15);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (i-1)*15); 
							moduleLayoutData.left = new FormAttachment(0);
							moduleLayoutData.width = img.getImageData().width; 
							module.setImage(img);
							glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey);
							moduleStatusLayoutData.top = new FormAttachment(module);
							moduleStatusLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (15*i));
							moduleStatusLayoutData.left = new FormAttachment(0);
							moduleStatusLayoutData.width = img.getImageData().width;
						}
						else{
							moduleLayoutData.top = new FormAttachment(0, (i-1)*60);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 );
							moduleLayoutData.left = new FormAttachment(0);
							moduleLayoutData.left = new FormAttachment(0);
							// The placeholder is 252 px wide, the width of a rotated module.
							moduleLayoutData.width = 252;
						}
						module.setLayoutData(moduleLayoutData);
						moduleStatus.setLayoutData(moduleStatusLayoutData);
						
						reverseCount--;
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_3){ 
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// The three slots sit side by side, 252 px apart; slot 3 starts at x = 504.
					// Modules span y 0 to 60, and status labels span 60 to 75.
					for(int i=1; i<=3; i++){  
						FormData moduleLayoutData = new FormData();
						FormData moduleStatusLayoutData = new FormData();
						final int slotNo = i;
							
						Button module  = new Button(deviceVisualisation, SWT.PUSH);
						module.addSelectionListener(
								new SelectionAdapter(){	
  
									public void widgetSelected(SelectionEvent e) {    
										glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, false);
									}
								});
						 
						module.addMouseListener(new MouseListener(){

							public void mouseDoubleClick(MouseEvent e) {
							}

							public void mouseDown(MouseEvent e) {
								if(e.button == 2 || e.button ==3){
									glanw.displayModulePortDescription(sShell, device, slotNo, false, 0);
								} 
							}

							public void mouseUp(MouseEvent e) {
							}
						
						});
						
						if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
							String tooltip_text = "";  
							for(int y = 1; y<=6; y++) {
								String port_desc = "s"+slotNo+"p"+y;
								if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
									tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
								}
							} 
							String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
							if (!tooltip_text.equals("")) {
								module.setToolTipText(module_text+"\n\n"+tooltip_text);
							}
							else{
								module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
							}
						}
						final Label moduleStatus = new Label(deviceVisualisation, SWT.CENTER | SWT.BORDER );
						if(deviceData != null && deviceData.get("artNo." + slotNo) != null  && !deviceData.get("artNo." + slotNo).equals("unknown") && deviceData.get("moduleAlarm." + slotNo) != null){
							String status = deviceData.get("moduleAlarm." + slotNo);
							if(status != null && status.equals("0")){
								moduleStatus.setBackground(cPastelLightGreen);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("1")){
								moduleStatus.setBackground(cPastelLightRed);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("2")){
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else{
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
								moduleStatus.setText(slotNo + " unknown");
							}
						}
						else{ 
							moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
							moduleStatus.setText(slotNo + " empty");
						}
					
						Image moduleImage = null;
						String imageKey = null;
						if(deviceData != null){
							try {
								if(deviceData.get("artNo." + slotNo) != null)
									imageKey = glanw.getModuleImage(deviceData.get("artNo." + slotNo));
								if (imageKey == null) 
									imageKey = "empty.jpg";
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if (is != null && !imageRegistry.containsKey(imageKey)){
									Image temp = new Image(GuiDisplay.getDisplayInstance(),is);
									moduleImage = new Image(GuiDisplay.getDisplayInstance(),glanw.rotate(temp.getImageData(), SWT.LEFT));
									temp.dispose();
									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							} catch (Exception e1) {
							}
						}
	
						if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
							Image img = imageRegistry.get(imageKey);
							moduleLayoutData.top = new FormAttachment(0, 0);
							moduleLayoutData.bottom = new FormAttachment(0, 60); 
							moduleLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleLayoutData.width = img.getImageData().width; 
							module.setImage(img);
							glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey);
							moduleStatusLayoutData.top = new FormAttachment(module);
							moduleStatusLayoutData.bottom = new FormAttachment(0, 75);
							moduleStatusLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleStatusLayoutData.width = img.getImageData().width;
						}
						else{ 
							moduleLayoutData.top = new FormAttachment(0, 0);
							moduleLayoutData.bottom = new FormAttachment(0, 60 );
							moduleLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleLayoutData.width = 252; 
						}
						module.setLayoutData(moduleLayoutData);
						moduleStatus.setLayoutData(moduleStatusLayoutData);
						
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceType()==DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {
					new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){
					new TeraMileSystemVisualisation().displayVisualisation(device, nodeId, rackId, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU || device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU)){
					new Modular10GSystemVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.RAMAN){
					new RamanVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SMART_IO_MODULE){
					new SmartIoVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
					new SwitchDeskVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){ 
					new SwitchDeskMS453490MVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){ 
					new MS400834M_Visualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
					new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
					new UTEPOSwitchVisualisation().displayVisualisation(device, deviceVisualisation); 
				}
				else if (device.getDeviceType() != -1 && ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW))){
					new ConverterVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.CWDM_8){
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					Image conImageFront = null;
					Image conImageBack = null;
					Image powerSupp = null;
					Image powerOff = null;
					Image powerOn = null;

					// Each image loads in its own try, so one unreadable file does not stop the
					// others. All are registered so the dispose listener frees them.
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/CWDM_8_ch_front.gif");
						if (is != null){
							conImageFront = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("CWDM_8_ch_front.gif", conImageFront);
							is.close();
						}
					} catch (IOException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/CWDM_8_ch_back.gif");
						if (is != null){
							conImageBack = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("CWDM_8_ch_back.gif", conImageBack);
							is.close();
						}
					} catch (IOException e1) { 
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_mod_cwdm.gif");
						if (is != null){
							powerSupp = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_mod_cwdm.gif", powerSupp);
							is.close();
						}
					} catch (IOException e1) {  
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_off_cwdm.gif");
						if (is != null){
							powerOff = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_off_cwdm.gif", powerOff);
							is.close();
						}
					} catch (IOException e1) {  
					}

					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_on_cwdm.gif");
						if (is != null){
							powerOn = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_on_cwdm.gif", powerOn);
							is.close();
						}
					} catch (IOException e1) { 
					}
					
					FormData moduleLayoutDataFront = new FormData();
					FormData moduleLayoutDataBack = new FormData();
					// The chassis is drawn only when both front and back images have loaded, with
					// the back placed directly below the front.
					if(conImageFront != null && conImageBack != null) {
						Composite moduleFront  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataFront.top = new FormAttachment(0, 0);
						moduleLayoutDataFront.bottom = new FormAttachment(0, conImageFront.getImageData().height);
						moduleLayoutDataFront.left = new FormAttachment(0, 0);
						moduleLayoutDataFront.width = conImageFront.getImageData().width;
						moduleFront.setBackgroundImage(conImageFront);
						moduleFront.setLayoutData(moduleLayoutDataFront);
						
						Composite moduleBack  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataBack.top = new FormAttachment(0, conImageFront.getImageData().height);
						moduleLayoutDataBack.bottom = new FormAttachment(0, conImageFront.getImageData().height + conImageBack.getImageData().height);
						moduleLayoutDataBack.left = new FormAttachment(0, 0);
						moduleLayoutDataBack.width = conImageBack.getImageData().width;
						moduleBack.setBackgroundImage(conImageBack);
						moduleBack.setLayoutData(moduleLayoutDataBack);
						((Control) moduleBack).addPaintListener(new PaintListener(){
							public void paintControl(PaintEvent e) {  
										if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get("powerStatus.2") != null && ((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("0") || (device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("1")) && imageRegistry.containsKey("power_mod_cwdm.gif") && !(imageRegistry.get("power_mod_cwdm.gif")).equals(null)){
											e.gc.drawImage(imageRegistry.get("power_mod_cwdm.gif"), 300,1);
											if((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("0")){
												e.gc.drawImage(imageRegistry.get("power_off_cwdm.gif"), 530, 16);
											}
											else if((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("1")){
												e.gc.drawImage(imageRegistry.get("power_on_cwdm.gif"), 530, 16);
											}
								}
										if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get("powerStatus.1") != null && ((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("0") || (device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("1")) && imageRegistry.containsKey("power_mod_cwdm.gif") && !(imageRegistry.get("power_mod_cwdm.gif")).equals(null)){
											e.gc.drawImage(imageRegistry.get("power_mod_cwdm.gif"), 590,1);
											if((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("0")){
												e.gc.drawImage(imageRegistry.get("power_off_cwdm.gif"), 820, 16);
											}
											else if((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("1")){
												e.gc.drawImage(imageRegistry.get("power_on_cwdm.gif"), 820, 16);
											}
								}
							}
						});
						
						// Links and LEDs go on the front panel only.
						glanw.addCwdmLinksAndLeds(moduleFront, device.getDeviceHashMapDataSNMP());
					}
					
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_4)){
					new IpMuxVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8)){
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;  
					
					Image tdm_mux = null;
					
					try { 
						// tdm_8.jpg is the default for any type not matched below.
						String imageType = "tdm_8.jpg";
						if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2) imageType = "tdm_2.jpg";
						else if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4) imageType = "tdm_4.jpg";
						else if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) imageType = "tdm_8.jpg";
						else imageType = "tdm_8.jpg";
						InputStream is = getClass().getResourceAsStream("/images/tdm_mux/"+imageType);
						if (is != null){
							tdm_mux = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put(imageType, tdm_mux);
							is.close();
						}
					} catch (IOException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					} 
					
					FormData moduleLayoutDataFront = new FormData();
					if(tdm_mux != null && tdm_mux != null) {
						Composite moduleFront  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataFront.top = new FormAttachment(0, 0);
						moduleLayoutDataFront.bottom = new FormAttachment(0, tdm_mux.getImageData().height);
						moduleLayoutDataFront.left = new FormAttachment(0, 0);
						moduleLayoutDataFront.width = tdm_mux.getImageData().width;
						moduleFront.setBackgroundImage(tdm_mux);
						moduleFront.setLayoutData(moduleLayoutDataFront);
						
						glanw.addTdmMuxLinksAndLeds(moduleFront, device.getDeviceHashMapDataSNMP(), device.getDeviceType());
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)){ 
					new SwitchExpertVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3){ 
					new Modular3SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
					new SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
					new G6SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
					new G7SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
					new G6sSwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C_L3 || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C_L3 || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C)) {
					new ScalanceVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.FISEC_FM_100) {
					// no visualisation for this device type
				}
				
				// -1 is SWT.DEFAULT, so the composite takes its preferred size. The scrolled
				// composite scrolls when that size exceeds the visible area.
				Point pt = deviceVisualisation.computeSize(-1, -1);
				deviceVisualisation.setSize(pt); 
				
				compositeVis.setContent(deviceVisualisation);
				backVisComposite.layout();
				if(shellVis != null && !shellVis.isDisposed()) {
					deviceVisualisation.setParent(shellVis);
					// The window title gets the device address appended.
					shellVis.setText(glanw.al.bundle.getString("info.txt112") + ((device != null ? " - " + device.getDeviceAddressx() : "")));
					shellVis.layout();
					shellVis.pack();
				}
			}
		}
	}
		//VISUAL STUFF - end

	/**
	 * Creates a new stand-alone GUI's visual info window.
	 */
	private void createUnpinnedVisualInfoWindow() {
		// The current split is saved before collapsing it so that the dispose listener can restore
		// it on line 108.
		sashVisPrcA = selectedTreeItemSashForm.getWeights()[0];
		sashVisPrcB = selectedTreeItemSashForm.getWeights()[1];
		// Gives the whole sash to the first pane while the visualisation lives in its own window.
		selectedTreeItemSashForm.setWeights(new int[] {100, 0});
		shellVis = new Shell(sShell, SWT.CLOSE | SWT.MIN);
		if (appImages.get("app.ico") != null) {
			shellVis.setImage(appImages.get("app.ico"));
		}
		shellVis.setText(glanw.al.bundle.getString("info.txt112"));
		shellVis.setLayout(new FillLayout());
		// The visualisation control is moved, not copied, so the same widget and its state appear
		// in the new shell.
		deviceVisualisation.setParent(shellVis);
		shellVis.layout();
		shellVis.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Only a user close writes "together" here. If the shell is disposed without a
				// close event, this setting is left unchanged.
				glanw.al.getApplicationConfigData().put("mainWinVisLoc", "together");
			}
		});
		shellVis.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The shell is still usable while its dispose event runs, so its final position
				// can be read here.
				glanw.al.getApplicationConfigData().put("visWinLocX", String.valueOf(shellVis.getLocation().x));
				glanw.al.getApplicationConfigData().put("visWinLocY", String.valueOf(shellVis.getLocation().y));
				// The control is moved back before the shell's children are released. Without this
				// it would be disposed along with the window.
				deviceVisualisation.setParent(compositeVis);
				backVisComposite.setEnabled(true);
				backVisComposite.setVisible(true);
				selectedTreeItemSashForm.setWeights(new int[] {sashVisPrcA, sashVisPrcB});
				selectedTreeItemSashForm.layout();
				// A null field marks that no unpinned visualisation window exists.
				shellVis = null;
			}
		});
		backVisComposite.setEnabled(false);
		backVisComposite.setVisible(false);
		selectedTreeItemSashForm.layout();
		// Falls back to 20,20 when a key is missing or not numeric, because parseInt(null) throws
		// and the exception is caught. If only Y fails, X keeps its stored value: for example
		// X=300 and Y=20.
		int location_x = 20;
		int location_y = 20;
		try {
			location_x = Integer.parseInt(glanw.al.getApplicationConfigData().get("visWinLocX"));
			location_y = Integer.parseInt(glanw.al.getApplicationConfigData().get("visWinLocY"));
		}
		catch (Exception ee) {
		}
		shellVis.setLocation(location_x, location_y);
		shellVis.open();
		// pack() after open() sizes the shell to the preferred size of its content. The location
		// set above is kept.
		shellVis.pack();
	}

	/**
	 * Creates log panel from scratch.
	 * @param logCompositeParent Composite to re-open log panel in or null to create it from scratch.
	 */
	public void createLogInfo(Composite logCompositeParent) {
		// Zero margins and spacing let the logger table fill the whole log area.
		GridLayout gl = new GridLayout(1, true);
		gl.marginWidth        = 0;
		gl.marginTop          = 0;
		gl.marginRight        = 0;
		gl.marginLeft         = 0;
		gl.marginHeight       = 0;
		gl.marginBottom       = 0;
		gl.horizontalSpacing  = 0;
		gl.verticalSpacing    = 0;
		if (tabbedLog) {
			// A null parent builds a new tab and composite. Otherwise the given composite is
			// reused, and no tab item or log font is set up here.
			if (logCompositeParent == null) {
				logTabItem = new CTabItem(dataTabFolder, SWT.NONE);
				logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
				logComposite = new Composite(dataTabFolder, SWT.NONE);
				logComposite.setLayout(gl);
				EventRecipient guiLogger = glanw.al.nmpClientMode ?
					new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
					new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
				Table logTable = glanw.al.nmpClientMode ?
					((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite) :
					((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
				if (glanw.logFont != null) logTable.setFont(glanw.logFont);
				// A new recipient is registered on every call, always under the standard GUI table
				// id.
				EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
				logTabItem.setControl(logComposite);
			}
			else {
				logComposite = logCompositeParent;
				logComposite.setLayout(gl);
				EventRecipient guiLogger = glanw.al.nmpClientMode ?
					new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
					new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
				if (glanw.al.nmpClientMode)
					((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite);
				else 
					((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
				EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
			}
		}
		else {
			logComposite = new Composite(dataSashForm, SWT.NONE);
			logComposite.setLayout(gl);
			EventRecipient guiLogger = glanw.al.nmpClientMode ?
				new EventRecipient_NmpClientGuiLogger(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID) :
				new EventRecipient_NmpGuiLogger(      EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
			Table logTable = glanw.al.nmpClientMode ?
				((EventRecipient_NmpClientGuiLogger)guiLogger).createLoggerTable(logComposite) :
				((EventRecipient_NmpGuiLogger)guiLogger).createLoggerTable(logComposite);
			if (glanw.logFont != null) logTable.setFont(glanw.logFont);
			EventManager.getEventManager().registerRecipient_guiTable(guiLogger);
		}
		//jesli w tym momencie admin jest ZALOGOWANY:
		if (glanw.al.getAdminLoggedStatus()) EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, glanw.al.bundle.getString("msg.txt8"));
		else                                 EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, glanw.al.bundle.getString("msg.txt9"));
	}

	/**
	 * Creates a new stand-alone GUI's log window.
	 */
	private void createUnpinnedLogWindow() {
		shellLog = new Shell(sShell, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		if (appImages.get("app.ico") != null) {
			shellLog.setImage(appImages.get("app.ico"));
		}
		shellLog.setText(glanw.al.bundle.getString("info.txt113"));
		shellLog.setLayout(new FillLayout());
		// In tabbed mode the composite is reparented before its tab item is disposed. Disposing a
		// CTabItem leaves its control alive.
		if (tabbedLog) {
			logComposite.setParent(shellLog);
			logComposite.setVisible(true);
			logTabItem.dispose();
			// Selects the first remaining tab, since the log tab no longer exists.
			dataTabFolder.setSelection(0);
		}
		else {
			// The sash weights are saved for line 234, then the tab folder is maximised so the
			// empty log pane takes no space.
			sashLogPrcA = dataSashForm.getWeights()[0];
			sashLogPrcB = dataSashForm.getWeights()[1];
			dataSashForm.setMaximizedControl(dataTabFolder);
			logComposite.setParent(shellLog);			
		}
		shellLog.layout();
		shellLog.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				glanw.al.getApplicationConfigData().put("mainWinTxtLoc", "together");
			}
		});
		shellLog.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Position and size are read during disposal, while the shell is still valid.
				glanw.al.getApplicationConfigData().put("logWinLocX", String.valueOf(shellLog.getLocation().x));
				glanw.al.getApplicationConfigData().put("logWinLocY", String.valueOf(shellLog.getLocation().y));
				glanw.al.getApplicationConfigData().put("logWinSizX", String.valueOf(shellLog.getSize().x));
				glanw.al.getApplicationConfigData().put("logWinSizY", String.valueOf(shellLog.getSize().y));
				if (tabbedLog) {
					logComposite.setParent(dataTabFolder);
					// The log tab is recreated at the end of the folder, not at its old position.
					logTabItem = new CTabItem(dataTabFolder, SWT.NONE);
					logTabItem.setText(glanw.al.bundle.getString("config.txt27"));
					logTabItem.setControl(logComposite);
				}
				else {
					logComposite.setParent(dataSashForm);
					dataSashForm.setMaximizedControl(null);
					dataSashForm.setWeights(new int[] {sashLogPrcA, sashLogPrcB});
					dataSashForm.layout();
				}
				shellLog = null;
			}
		});
		// Defaults are 20,20 and 700x400. All four values are parsed in one try, so a failure on
		// the size keys keeps the stored location but uses the default size.
		int location_x = 20;
		int location_y = 20;
		int size_x = 700;
		int size_y = 400;
		try {
			location_x = Integer.parseInt(glanw.al.getApplicationConfigData().get("logWinLocX"));
			location_y = Integer.parseInt(glanw.al.getApplicationConfigData().get("logWinLocY"));
			size_x = Integer.parseInt(glanw.al.getApplicationConfigData().get("logWinSizX"));
			size_y = Integer.parseInt(glanw.al.getApplicationConfigData().get("logWinSizY"));
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		shellLog.setBounds(location_x, location_y, size_x, size_y);
		shellLog.open();
	}
	
	/**
	 * This method is responsible for the creation of own topology preview.
	 * @param selectedTreeNode Selected {@link DevicesLogicTree.TreeNode}.
	 */
	public void createMapInterface(final DevicesLogicTree.TreeNode selectedTreeNode) {
		
		// Nothing is drawn unless the map area is alive and the licence is the professional
		// variant.
		if ( (mapArea != null) && (!mapArea.isDisposed()) &&
			 Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() ) {
			
			// A node with a map opens the topology manager. A node without one gets the creation
			// panel, and a null node gets a plain message.
			if ( (selectedTreeNode != null) && (selectedTreeNode.isTreeNodeHasMap()) ) {
				initTopologyManager(selectedTreeNode, false, false);
			} else if ( (selectedTreeNode != null) && (!selectedTreeNode.isTreeNodeHasMap()) ) {
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				// Clearing tm makes initTopologyManager rebuild, because it only creates a manager
				// when tm is null or bound to another node.
				tm = null;
				
				// reset layout manager
				mapArea.setLayout(new GridLayout(1, false));
				mapArea.setBackground(mapArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				
				final Composite container = new Composite(mapArea, SWT.BORDER);
				container.setBackgroundMode(2);
				container.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
				GridLayout gridLayout = new GridLayout(2, false);
				container.setLayout(gridLayout);
				
				Label l = new Label(container, SWT.TRANSPARENT);
				l.setText(glanw.al.bundle.getString("info.txt998"));
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, true, 2, 1));
				
				Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
				separator.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("Create topology manually");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				
				Button btCreateMapManually = new Button(container, SWT.PUSH);
				btCreateMapManually.setText("Create");
				btCreateMapManually.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2, 1));
				btCreateMapManually.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// In client mode a locked device list blocks creation. Standalone mode
						// always allows it.
						boolean doIt = glanw.al.nmpClientMode ? !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
						if (doIt) {
							DevicesLogicTree.TreeNode tmpNode = selectedTreeNode;
							// A device resolves to its parent group. tmpNode is only used to check
							// that such a group exists.
							if (tmpNode.isDevice()) tmpNode = tmpNode.getParentTreeNode();
							if (tmpNode != null) {
								initTopologyManager(selectedTreeNode, false, false);
							} else {
								// With no group to attach a map to, the panel falls back to the
								// null-node message.
								createMapInterface(null);
							}
						} else {
							String message = glanw.al.bundle.getString("info.txt1149");
							MsgBox.displayBox(mapArea.getShell(), 40, glanw.al.bundle.getString("info.txt1150"), message);
						}
					}
				});
				// In client mode the button follows the user's device list edit rights.
				btCreateMapManually.setEnabled(glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : true);
				
				new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("Create topology automatically (based on LLDP/CDP data)");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				
				l = new Label(container, SWT.NONE);
				l.setText("In case of existing maps, only the missing elements will be added.");
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				
				new Label(container, SWT.NONE).setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				
				Composite grp1 = new Composite(container, SWT.NONE);
				grp1.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				grp1.setLayout(new RowLayout(SWT.VERTICAL));
				
				Button btTopologyForSelectedOnly = new Button(grp1, SWT.RADIO);
				btTopologyForSelectedOnly.setText("for selected group only");
				btTopologyForSelectedOnly.setSelection(true);
				final Button btTopologyForSelectedAndChildren = new Button(grp1, SWT.RADIO);
				btTopologyForSelectedAndChildren.setText("for selected group and sub-groups");
				
				new Label(container, SWT.NONE).setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
				
				Button btCreateMapAutomatically = new Button(container, SWT.PUSH);
				btCreateMapAutomatically.setText("Create");
				btCreateMapAutomatically.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true, 2, 1));
				btCreateMapAutomatically.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean doIt = glanw.al.nmpClientMode ? !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
						if (doIt) {
							DevicesLogicTree.TreeNode tmpNode = selectedTreeNode;
							if (tmpNode.isDevice()) tmpNode = tmpNode.getParentTreeNode();
							if (tmpNode != null) {
								// The radio choice is read when the button is clicked, not when
								// the panel is built.
								boolean buildForSubGroups = btTopologyForSelectedAndChildren.getSelection();
								initTopologyManager(selectedTreeNode, true, buildForSubGroups);
							} else {
								createMapInterface(null);
							}
						} else {
							String message = glanw.al.bundle.getString("info.txt1149");
							MsgBox.displayBox(mapArea.getShell(), 40, glanw.al.bundle.getString("info.txt1150"), message);
						}
					}
				});
				btCreateMapAutomatically.setEnabled(glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : true);
				
				container.pack();
				
				try {
					InputStream is = TopologyManager.class.getResourceAsStream("/images/topology_manager/world.jpg");
					if (is != null) {
						final Image img = new Image(GuiDisplay.getDisplayInstance(), is);
						Rectangle bounds = img.getBounds();
						
						// The container grows to at least the image size. For example, a 300x200
						// container with an 800x600 image becomes 800x600.
						int new_width = container.getSize().x;
						int new_height = container.getSize().y;
						
						if (container.getSize().x < bounds.width) {
							new_width = bounds.width;
						}
						if (container.getSize().y < bounds.height) {
							new_height = bounds.height;
						}
						container.setSize(new Point(new_width, new_height));
						((GridData)container.getLayoutData()).widthHint = new_width;
						((GridData)container.getLayoutData()).heightHint = new_height;
						container.setBackgroundImage(img);
						
						// release the background image together with its container
						container.addDisposeListener(new DisposeListener() {
							@Override
							public void widgetDisposed(DisposeEvent e) {
								if (img != null && !img.isDisposed()) {
									img.dispose();
								}
							}
						});
						
						// Any failure while loading leaves the panel without a background image;
						// the exception is ignored.
						is.close();
					}
				} catch (Exception e) {
				}
				
				mapArea.layout();
				
			} else {
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				tm = null;
				
				// reset layout manager
				mapArea.setLayout(new GridLayout(1, false));
				mapArea.setBackground(mapArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				
				Label l = new Label(mapArea, SWT.NONE);
				l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				l.setText(glanw.al.bundle.getString("info.txt996"));
				l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
				
				mapArea.layout();
			}
		}
	}
	
	/**
	 * Initialise the Topology Manager.
	 * @param selectedTreeNode Selected {@link DevicesLogicTree.TreeNode}.
	 * @param auto_build Automatically build topology?
	 * @param build_submaps Build maps for the sub-groups?
	 */
	private void initTopologyManager(final DevicesLogicTree.TreeNode selectedTreeNode, final boolean auto_build, final boolean build_submaps) {
		
		if (selectedTreeNode != null) {
			// A manager already showing the same node is kept, so selecting that node again does
			// no work.
			if (tm == null || (tm != null && !tm.getCurrentMapTreeNode().equals(selectedTreeNode))) {
				
				for (Control control : mapArea.getChildren()) {
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
				
				GridLayout gl = new GridLayout(1, false);
				gl.verticalSpacing = 0;
				gl.horizontalSpacing = 0;
				gl.marginBottom = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginWidth = 0;
				
				mapArea.setBackground(null);
				mapArea.setLayout(gl);
				
				boolean displayUnallocatedMapElementsWindow = false;
				// The unallocated elements window is only requested for a manual open while the
				// "topology" tab is selected and the node asks for it.
				if (!auto_build && dataTabFolder != null && dataTabFolder.getSelection() != null && dataTabFolder.getSelection().getData("tab") != null && dataTabFolder.getSelection().getData("tab").equals("topology") &&
					selectedTreeNode != null && selectedTreeNode.isOpenUnallocatedElementsWindow()) {
					displayUnallocatedMapElementsWindow = true;
				}
				
				tm = new TopologyManager(selectedTreeNode);
				if (auto_build) {
					// build in a background thread while keeping the UI responsive
					Runnable longJob = new Runnable () {
						boolean done = false;
						@Override
						public void run () {
							Thread thread = new Thread (new Runnable () {
								@Override
								public void run () {
									// This runs outside the UI thread.
									tm.buildTopology(selectedTreeNode, build_submaps);
									done = true;
									// wake() releases the UI thread from sleep() so that it sees
									// done and leaves the loop.
									sShell.getDisplay ().wake ();
								}
							});
							thread.start ();
							// The loop also ends if the main shell is disposed while the build is
							// still running.
							while (!done && !sShell.isDisposed ()) {
								if (!sShell.getDisplay ().readAndDispatch ()) sShell.getDisplay ().sleep ();
							}
						}
					};
					BusyIndicator.showWhile(sShell.getDisplay(), longJob);
				} else {
					// Only the manual path marks the node as having a map here.
					selectedTreeNode.setTreeNodeHasMap(true);
				}
				// The interface is built only after the background build has finished, and on the
				// UI thread.
				tm.createTopologyManagerInterface(mapArea, displayUnallocatedMapElementsWindow);
				mapArea.layout();
			}
		}
	}
	
	public void updateCurrentTopologyManagerInterface() {
		// When nothing is selected in the device tree, the map is rebuilt with no selection so it
		// does not show a stale selection.
		ArrayList<TreeNode> treeSelection = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
		if (treeSelection.size() == 0) {
			createMapInterface(null);
		}
		if (tm != null) {
			tm.updateUnallocatedElementsWindow();
		}
	}
	
	public void updateTopologyManagerToolBarButtons() {
		if (tm != null) {
			tm.actualizeToolBarItems();
			tm.updateUnallocatedElementsWindow();
		}
	}
	
	/**
	 * Moves the topology map out of its tab into a separate window. The dispose listener reverses
	 * this, so the map area is reparented rather than recreated.
	 */
	private void createUnpinnedTopologyWindow() {
		shellTopology = new Shell(sShell, SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.CLOSE);
		if (appImages.get("app.ico") != null) shellTopology.setImage(appImages.get("app.ico"));
		shellTopology.setText(glanw.al.bundle.getString("main.menu.tools.topology"));
		shellTopology.setLayout(new FillLayout());
		// mapArea must be moved before the tab item is disposed, and shown explicitly because it
		// may have been hidden as an inactive tab.
		mapArea.setParent(shellTopology);
		mapArea.setVisible(true);
		mapTabItem.dispose();
		dataTabFolder.setSelection(0);	
		shellTopology.layout();
		shellTopology.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Only a user close reaches shellClosed, so this preference is not written when
				// the window is disposed together with the main shell.
				glanw.al.getApplicationConfigData().put("mainWinTopologyLoc", "together");
			}
		});
		shellTopology.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Geometry is stored as strings ("" + int) because it is read back with
				// Integer.parseInt when the window is next opened.
				glanw.al.getApplicationConfigData().put("tmWinLocX", ""+shellTopology.getLocation().x);
				glanw.al.getApplicationConfigData().put("tmWinLocY", ""+shellTopology.getLocation().y);
				glanw.al.getApplicationConfigData().put("tmWinSizX", ""+shellTopology.getSize().x);
				glanw.al.getApplicationConfigData().put("tmWinSizY", ""+shellTopology.getSize().y); 
				mapArea.setParent(dataTabFolder);
				// Index 2 puts the map tab back in its original third position.
				mapTabItem = new CTabItem(dataTabFolder, SWT.NONE, 2);
				mapTabItem.setText(glanw.al.bundle.getString("info.txt1007"));
				mapTabItem.setControl(mapArea);
				// A null field marks that no unpinned topology window exists.
				shellTopology = null;
			}
		});
		
		int location_x = 20; // Pozycja X okna Topology Manager
		int location_y = 20; // Pozycja Y okna Topology Manager
		int size_x = 700; // Szerokość okna Topology Manager
		int size_y = 400; // Wysokość okna Topology Manager
		// Próba wczytania pozycji okna TopologyManager z programowej bazy danych
		try {
			location_x = Integer.parseInt(glanw.al.getApplicationConfigData().get("tmWinLocX")); // Pozycja X okna Topology Manager
			location_y = Integer.parseInt(glanw.al.getApplicationConfigData().get("tmWinLocY")); // Pozycja Y okna Topology Manager
			size_x = Integer.parseInt(glanw.al.getApplicationConfigData().get("tmWinSizX")); // Szerokość okna Topology Manager
			size_y = Integer.parseInt(glanw.al.getApplicationConfigData().get("tmWinSizY")); // Wysokość okna Topology Manager
		} catch (Exception e) {		} 
		shellTopology.setBounds(location_x, location_y, size_x, size_y);
		
		shellTopology.open();
	}
	
	private Font channelNameFont = null;

	public void createEndToEndProvisioningInteface() {
		// The zoom setting is stored as "1" or "2". Any other value falls back to 2, and a missing
		// key is created with "2".
		if (!this.glanw.al.getApplicationConfigData().containsKey("ETEP_ZOOM")) {
			zoomLevel = 2;
			this.glanw.al.getApplicationConfigData().put("ETEP_ZOOM", "2");
		} else {
			String zoomStr = this.glanw.al.getApplicationConfigData().get("ETEP_ZOOM");
			if (zoomStr.equals("1")) zoomLevel = 1;
			else if (zoomStr.equals("2")) zoomLevel = 2;
			else zoomLevel = 2;
		}

		// A new font is created here. It is disposed when channelsComposite is disposed.
		channelNameFont = new Font(endToEndProvComposite.getDisplay(), endToEndProvComposite.getFont().getFontData()[0].getName(), 12, SWT.BOLD);
		
		GridLayout glContainer = new GridLayout(1, false);
			glContainer.marginBottom = 0;
			glContainer.marginTop = 0;
			glContainer.marginLeft = 0;
			glContainer.marginRight = 0;
			glContainer.marginWidth = 0;
			glContainer.marginHeight = 0;
			glContainer.verticalSpacing = 2;	
		endToEndProvComposite.setLayout(glContainer);
		
		final ScrolledComposite sc = new ScrolledComposite(endToEndProvComposite, SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout(new FillLayout());
		// Taking focus on mouse enter lets the mouse wheel scroll the channel list without a click
		// first.
		sc.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent arg0) {
				sc.setFocus();
			}});
		
		GridLayout glChannels = new GridLayout(1, false);
			glChannels.marginBottom = 1;
			glChannels.marginTop = 1;
			glChannels.marginLeft = 1;
			glChannels.marginRight = 1;
			glChannels.marginWidth = 1;
			glChannels.marginHeight = 1;
			glChannels.verticalSpacing = 2;			
		channelsComposite = new Composite(sc, SWT.NONE);
		channelsComposite.setLayout(glChannels);
		channelsComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (channelNameFont != null) channelNameFont.dispose();
			}});
		fillChannelsTable(true);

		// The ScrolledComposite shows its content at the content's own size, so every change to
		// the channel list must be followed by channelsComposite.pack().
		sc.setContent(channelsComposite);
		
		GridLayout glActinBar = new GridLayout(4, false);
		glActinBar.marginWidth = 0;
		glActinBar.marginTop = 0;
		glActinBar.marginRight = 0;
		glActinBar.marginLeft = 0;
		glActinBar.marginHeight = 0;
		glActinBar.marginBottom = 0;
		Composite channelsActionsComposite = new Composite(endToEndProvComposite, SWT.BORDER);
		channelsActionsComposite.setLayout(glActinBar);
		channelsActionsComposite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		Button addNewChannel = new Button(channelsActionsComposite, SWT.PUSH);
		addNewChannel.setText(this.glanw.al.bundle.getString("info.txt1191"));
		addNewChannel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		addNewChannel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// In client mode editing needs edit rights and an unlocked device list. Outside
				// client mode the click is always allowed, though the button is enabled only for a
				// logged-in admin.
				boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
				if (doIt) {
					new ChannelDefinitionWindow(channelsComposite, null, null, true);
				} else {
					// If the user has edit rights, the refusal can only mean the list is locked,
					// so the two messages are told apart by the rights check alone.
					String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
					MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
				}
			}});
		addNewChannel.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());
		Button printAllChannels = new Button(channelsActionsComposite, SWT.PUSH);
		printAllChannels.setText(this.glanw.al.bundle.getString("info.txt1192"));
		printAllChannels.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		printAllChannels.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printChannels(null);
			}});
		Label l = new Label(channelsActionsComposite, SWT.NONE);
			l.setText(glanw.al.bundle.getString("info.txt1193")+": ");
			l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		final Combo zoomLevelSelector = new Combo(channelsActionsComposite, SWT.BORDER | SWT.READ_ONLY);
			zoomLevelSelector.add(this.glanw.al.bundle.getString("info.txt1194"));
			zoomLevelSelector.add(this.glanw.al.bundle.getString("info.txt1195"));
			zoomLevelSelector.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		zoomLevelSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Combo index 0 means zoom 2 and index 1 means zoom 1. The selection at the end of
				// this method uses the inverse mapping.
				zoomLevel = (zoomLevelSelector.getSelectionIndex() == 0 ? 2 : 1);
				glanw.al.getApplicationConfigData().put("ETEP_ZOOM", ""+zoomLevel);
				// false keeps each connection's current status instead of resetting it to -1.
				fillChannelsTable(false);
			}});
		if (zoomLevel == 2) zoomLevelSelector.select(0);
		else if (zoomLevel == 1) zoomLevelSelector.select(1);
		else zoomLevelSelector.select(0);
	}
	
	private int zoomLevel = 2;
	
	/**
	 * Rebuilds every channel box from the logic tree after disposing the old ones. It returns at
	 * once if the view was never built or is already disposed. refresh=true resets every
	 * connection status to -1.
	 */
	public void fillChannelsTable(boolean refresh) {
		if (channelsComposite == null || channelsComposite.isDisposed()) return;
		Control[] controls = channelsComposite.getChildren();
		if (controls != null) for (Control control : controls) if (control != null && !control.isDisposed()) control.dispose();
		ArrayList<Channel> channels = DevicesList.getDevicesListInstance().getLogicTree().getChannels();
		if (channels != null && channels.size() > 0) {
			for (Channel channel : channels) {
				createChannelVisualization(channel, channelsComposite, null, refresh);
			}
		}
		channelsComposite.pack();
	}
	/**
	 * Chooses the drawing by zoom level. Any value other than 1 is drawn as zoom 2.
	 */
	public void createChannelVisualization(final Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh) {
		if (zoomLevel == 2) channelVisualization_zoom2(channel, channelsComposite, editedChannelComposite, refresh);
		else if (zoomLevel == 1) channelVisualization_zoom1(channel, channelsComposite, editedChannelComposite, refresh);
		else channelVisualization_zoom2(channel, channelsComposite, editedChannelComposite, refresh);
	}
	
  private void channelVisualization_zoom2(final Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh) {
		final ArrayList<ChannelConnection> connections = channel.getConnections();
		// One grid column per connection places the connections side by side. The info bar below
		// spans all of these columns.
		GridLayout glChannel = new GridLayout(connections.size(), false);
			glChannel.marginBottom = 1;
			glChannel.marginTop = 1;
			glChannel.marginLeft = 1;
			glChannel.marginRight = 1;
			glChannel.marginWidth = 1;
			glChannel.marginHeight = 1;
			glChannel.verticalSpacing = 5;	
			glChannel.horizontalSpacing = 1;
		// When an existing channel box is passed in, it is cleared and refilled in place so it
		// keeps its position in the list. Layout data is set only for a newly created box.
		final Composite channelComposite = editedChannelComposite == null ? new Composite(channelsComposite, SWT.BORDER) : editedChannelComposite;
			channelComposite.setBackground(channelComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		channelComposite.setLayout(glChannel);
		if (editedChannelComposite == null) channelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		else {
			Control[] controls = editedChannelComposite.getChildren();
			if (controls != null) for (Control control : controls) if (control != null && !control.isDisposed()) control.dispose();
		}
		
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.center = true;
		Composite infoBar = new Composite(channelComposite, SWT.NONE);
			infoBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, connections.size(), 1));
			infoBar.setLayout(rl);
		Label lName = new Label(infoBar, SWT.CENTER);
			lName.setFont(channelNameFont);
			lName.setText(channel.getChannelName()+"   ");
		Button lDetails = new Button(infoBar, SWT.NONE);
			lDetails.setText(glanw.al.bundle.getString("info.txt958"));
			lDetails.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					new ChannelDefinitionWindow(channelsComposite, channel, channelComposite, false);
				}
			});
    	Button lRefresh = new Button(infoBar, SWT.NONE);
			lRefresh.setText(glanw.al.bundle.getString("info.txt1196"));
			lRefresh.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					GuiActions.getGuiActionsInstance().refreshChannelData(channel);
				}
			});		
		Button lEdit = new Button(infoBar, SWT.NONE);
			lEdit.setText(glanw.al.bundle.getString("main.menu.edit"));
			lEdit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (doIt) {
						new ChannelDefinitionWindow(channelsComposite, channel, channelComposite, true);
					} else {
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			});
			lEdit.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());			
		Button lDelete = new Button(infoBar, SWT.NONE);
			lDelete.setText(glanw.al.bundle.getString("main.menu.del"));
			lDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean doIt = glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (doIt) {
						// The channel is removed from the logic tree before its box is disposed.
						// The pack then shrinks the scrolled content.
						int response = MsgBox.displayBox(channelsComposite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Endo to end provisioning", glanw.al.bundle.getString("etep.channelDeleteQuestion"));
						if (response == SWT.YES) {
							DevicesList.getDevicesListInstance().getLogicTree().deleteChannel(channel);
							channelComposite.dispose();
							channelsComposite.pack();
						}						
					} else {
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? glanw.al.bundle.getString("info.txt1149") : glanw.al.bundle.getString("info.txt1148");
						MsgBox.displayBox(sShell, SWT.ICON_WARNING | SWT.OK, glanw.al.bundle.getString("info.txt1150"), message);
					}
				}
			});
			lDelete.setEnabled(this.glanw.al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : this.glanw.al.getAdminLoggedStatus());
    	Button lPrint = new Button(infoBar, SWT.NONE);
			lPrint.setText(glanw.al.bundle.getString("info.txt1197"));
			lPrint.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					printChannels(channel);
				}
			});		
		for (final ChannelConnection connection : connections) {
			final Composite cConnection = new Composite(channelComposite, SWT.BORDER);
				cConnection.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
				cConnection.setToolTipText(connection.getNote());
			cConnection.setLayout(new RowLayout(SWT.VERTICAL));
			cConnection.setBackgroundMode(SWT.INHERIT_FORCE);
			Link cLink = new Link(cConnection, SWT.NONE);
				cLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()));
						if (dataTabFolder != null && dataTabItem != null) {
							dataTabFolder.setSelection(dataTabItem);
						}
					}
				});
				// The link and label are stored on the connection composite under these keys so
				// they can be reached from the composite alone.
				cConnection.setData("LINK", cLink);
			Label cLabel = new Label(cConnection, SWT.NONE);				
				cConnection.setData("LABEL", cLabel);
			// The status must be reset before the control is registered and updated, so the first
			// update draws the reset state.
			if (refresh) connection.connectionStatus = -1;
			connection.setConnectionGuiControl(cConnection);
			updateConnectionControl(connection); 
			MenuDetectListener mdl = new MenuDetectListener() {
				public void menuDetected(MenuDetectEvent e) {
					// The menu is rebuilt on every right-click. The old one is disposed first so
					// menus do not pile up, and if a check below fails the connection is left with
					// no menu.
					if (cConnection.getMenu() != null && !cConnection.getMenu().isDisposed()) cConnection.getMenu().dispose();
					// A menu is offered only for an active connection whose device still exists at
					// that IP with the same type, and whose module slot still holds the recorded
					// module. A stale connection gets no menu.
					if (!connection.isActiveDevice() 
							|| connection.getDeviceIp() == null
							|| !DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp())
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()) == null
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceType() != connection.getDeviceType()
							|| DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList() == null
							|| !DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().containsKey(connection.getModuleNo())
							|| !DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().get(connection.getModuleNo()).equals(connection.getModuleArt()))
						return;
					Menu m = new Menu(cConnection);
					HashMap<String, String> possibleOidsList 
						= DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulePortMonitorParameters(connection.getModuleArt(), connection.getModuleNo(), connection.getPortNo());
					if (possibleOidsList != null) {
						ArrayList<String> monitoredOids = connection.getMonitoredObjects();
						Object[] keySet = possibleOidsList.keySet().toArray();
						// Keys are sorted because HashMap iteration order is unspecified, so the
						// menu entries appear in a stable alphabetical order.
						Arrays.sort(keySet);
						for (Object key : keySet) {
							MenuItem item = new MenuItem(m, SWT.CHECK);
								item.setData("OID", possibleOidsList.get(key));								
								item.setText((String)key);
								// The entry text is the parameter name (the key), but the check
								// state and toggling use the OID (the value).
								item.setSelection((monitoredOids != null && monitoredOids.indexOf(possibleOidsList.get(key)) != -1));
								item.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {									
										if (!item.getSelection()) connection.removeMonitoredObject((String)item.getData("OID"));
										else connection.addMonitoredObject((String)item.getData("OID"));
									}});
						}
					} else {
						// With no parameter list, a single checked, disabled entry is shown as
						// information only.
						MenuItem item = new MenuItem(m, SWT.CHECK);
							item.setText(glanw.al.bundle.getString("info.txt104"));
							item.setSelection(true);
							item.setEnabled(false);
					}
					cConnection.setMenu(m);
				}
			};
			// The same listener is added to the box and both of its children, so a right-click on
			// any of them builds the menu.
			cConnection.addMenuDetectListener(mdl);
			cLink.addMenuDetectListener(mdl);
			cLabel.addMenuDetectListener(mdl);
		}
		// The channel box is packed first, then the outer list, so the scrolled content takes the
		// new size.
		channelComposite.layout();
		channelComposite.pack();
		channelsComposite.pack();
	}

	@SuppressWarnings("deprecation")
	private void channelVisualization_zoom1(Channel channel, final Composite channelsComposite, Composite editedChannelComposite, boolean refresh)
	{
		final ArrayList<ChannelConnection> connections = channel.getConnections();

		// One column for the name label plus one per connection keeps the whole channel in a
		// single row. For example, 3 connections give 4 columns.
		GridLayout glChannel = new GridLayout(connections.size()+1, false);
		glChannel.marginBottom = 1;
		glChannel.marginTop = 1;
		glChannel.marginLeft = 1;
		glChannel.marginRight = 1;
		glChannel.marginWidth = 1;
		glChannel.marginHeight = 1;
		glChannel.verticalSpacing = 5;
		glChannel.horizontalSpacing = 1;

		// With editedChannelComposite given, the channel is rebuilt in place. Its layout data and
		// position among siblings are left as they were.
		Composite channelComposite = editedChannelComposite == null ? new Composite(channelsComposite, SWT.BORDER) : editedChannelComposite;
		channelComposite.setBackground(channelComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		channelComposite.setLayout(glChannel);
		if(editedChannelComposite == null)
		{
			channelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		}
		else 
		{
			// Reuse the existing composite: drop its old children before rebuilding
			Control[] controls = editedChannelComposite.getChildren();
			if(controls != null)
			{
				for(Control control : controls)
				{
					if(control != null && !control.isDisposed())
						control.dispose();
				}
			}
		}

		Label lName = new Label(channelComposite, SWT.CENTER);
		lName.setFont(channelNameFont);
		lName.setText(channel.getChannelName()+"   ");
		lName.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		for(final ChannelConnection connection : connections)
		{
			GridData connectionGd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			connectionGd.widthHint = 20;
			connectionGd.heightHint = 20;
			final Composite cConnection = new Composite(channelComposite, SWT.BORDER);
			cConnection.setLayoutData(connectionGd);
			cConnection.setToolTipText(connection.getNote());
			cConnection.setBackgroundMode(SWT.INHERIT_FORCE);
			// Refresh resets the status to -1, so every connection shows orange until a new status
			// arrives.
			if(refresh)
				connection.connectionStatus = -1;
			// The connection keeps a reference to its composite, which updateConnectionControl
			// later uses to repaint it.
			connection.setConnectionGuiControl(cConnection);

			updateConnectionControl(connection);

			MenuDetectListener mdl = new MenuDetectListener()
			{
				public void menuDetected(MenuDetectEvent e)
				{
					// The menu is rebuilt on every right click from current device data. The old
					// one is disposed first so menus do not pile up.
					if(cConnection.getMenu() != null && !cConnection.getMenu().isDisposed())
					{
						cConnection.getMenu().dispose();
					}
						
					// A menu is attached only when the device is listed, has the same type, and
					// still has moduleArt at moduleNo. Otherwise no menu shows, because the
					// previous one was already disposed.
					if(connection.isActiveDevice() && connection.getDeviceIp() != null &&
							DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()) && 
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()) != null &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceType() == connection.getDeviceType() &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList() != null &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().containsKey(connection.getModuleNo()) &&
							DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getModulesList().get(connection.getModuleNo()).equals(connection.getModuleArt()))
					{
						Menu m = new Menu(cConnection);
						
						HashMap<String, String> possibleOidsList = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).
									getModulePortMonitorParameters(connection.getModuleArt(), connection.getModuleNo(), connection.getPortNo());
						if(possibleOidsList != null)
						{
							ArrayList<String> monitoredOids = connection.getMonitoredObjects();
							Object[] keySet = possibleOidsList.keySet().toArray();
							// Sorting the display names gives a stable alphabetical menu order.
							Arrays.sort(keySet);
							for(final Object key : keySet)
							{
								final MenuItem item = new MenuItem(m, SWT.CHECK);
								// The OID travels with the item, so the listener does not depend
								// on the loop variable.
								item.setData("OID", possibleOidsList.get(key));
								item.setText((String)key);
								// An item starts checked when its OID is already in the
								// connection's monitored list. A null list leaves every item
								// unchecked.
								item.setSelection(monitoredOids != null && monitoredOids.indexOf(possibleOidsList.get(key)) != -1);
								item.addSelectionListener(new SelectionAdapter()
								{
		      		            	public void widgetSelected(SelectionEvent e) 
		      		            	{
		      		            		// The selection has already toggled when this runs, so the
		      		            		// new state decides between add and remove.
		      		            		if(!item.getSelection())
		      		            		{
		      		            			connection.removeMonitoredObject((String)item.getData("OID"));
		      		            			
		      		            		}
		      		            		else
		      		            		{
		      		            			connection.addMonitoredObject((String)item.getData("OID"));
		      		            		}
		      		            	}
		      		            });
							}
						}
						else 
						{
							// With no parameters for this port, a single disabled, checked item is
							// shown instead of an empty menu.
							MenuItem item = new MenuItem(m, SWT.CHECK);
							item.setText(glanw.al.bundle.getString("info.txt104"));
							item.setSelection(true);
							item.setEnabled(false);
						}
						
						cConnection.setMenu(m);
					}
				}
			};
			cConnection.addMenuDetectListener(mdl);
		}

		// Lay out the channel first and then pack the outer composite, so the parent grows to fit
		// the rebuilt row.
		channelComposite.layout();
		channelComposite.pack();
		channelsComposite.pack();
	}

	public void updateConnectionControl(final ChannelConnection connection)
	{
		if(connection != null && connection.getConnectionGuiControl() != null && !connection.getConnectionGuiControl().isDisposed())
		{
			final Composite control = connection.getConnectionGuiControl();
			if(control != null && !control.isDisposed())
					control.getDisplay().syncExec(new Runnable() { public void run()
			{
				if(zoomLevel == 2)
				{
					// At zoom level 2 the connection composite must carry a Link under "LINK" and
					// a Label under "LABEL". Otherwise the casts below yield null and the text
					// updates fail.
					Link link = (Link)control.getData("LINK");
					Label label = (Label)control.getData("LABEL");

					if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
					{
						if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
						{
							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());
							int nodeNo = connection.getNodeNo();
							int unitNo = connection.getUnitNo();
							int moduleNo = connection.getModuleNo();
							String moduleArt = connection.getModuleArt();
							int portNo = connection.getPortNo();

							// Only a device with status 3 has its type and module checked against
							// the connection. Any other status shows the stored module and port
							// data without those checks.
							if(device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
							{
								if(device.getDeviceType() == connection.getDeviceType())
								{
									HashMap<Integer, String> modulesList = null;
									// LMMP devices keep a module list per node and unit, so the
									// module lookup needs both numbers. Other device types use one
									// list for the whole device.
									if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
										modulesList = device.getLmmpDeviceModulesList(nodeNo, unitNo);
									else 
										modulesList = device.getModulesList();

									if(modulesList != null && modulesList.containsKey(moduleNo) && modulesList.get(moduleNo).equals(moduleArt))
									{
										// The port name is used only when the module's port array
										// is long enough to index portNo, for example portNo 4
										// needs at least 5 entries. Otherwise the raw port number
										// is shown.
										String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
										link.setText(glanw.al.bundle.getString("info.txt1198")+": <a>"+connection.getDeviceIp()+"</a>");
										label.setText("Name: "+device.getDeviceName()+"\n"+
												(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ? "(Node: "+nodeNo+", Unit: "+unitNo+")\n" : "")+
												glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
												glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo));
										label.pack();
										// Status -1 is orange, 0 is green and 1 is red. Any other
										// value leaves the previous background in place.
										if(connection.connectionStatus==-1)
											control.setBackground(cPastelLightOrange);
										else if(connection.connectionStatus==0)
											control.setBackground(cPastelLightGreen);
										else if(connection.connectionStatus==1)
											control.setBackground(cPastelLightRed);
									}
									else 
									{
										link.setText(glanw.al.bundle.getString("deviceModuleChanged"));
										label.setText(glanw.al.bundle.getString("info.txt1202"));
										control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
									}
								}
								else 
								{
									link.setText(glanw.al.bundle.getString("deviceTypeChanged"));
									label.setText(glanw.al.bundle.getString("info.txt1202"));
									control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								}
							}
							else 
							{
								if(device != null)
								{
									// A portNo of -1 skips the port array, and the number itself
									// is shown.
									String portDescription = device.getModulePorts(moduleArt) != null ? (portNo != -1 ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null) : null;
									link.setText(glanw.al.bundle.getString("info.txt1198")+": <a>"+connection.getDeviceIp()+"</a>");
									label.setText("Name: "+device.getDeviceName()+"\n"+
											glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
											glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo));
									label.pack();
									if(connection.connectionStatus==-1)
										control.setBackground(cPastelLightOrange);
									else if(connection.connectionStatus==0)
										control.setBackground(cPastelLightGreen);
									else if(connection.connectionStatus==1)
										control.setBackground(cPastelLightRed);
								}
							}
						}
						else 
						{
							link.setText(glanw.al.bundle.getString("deviceDeletedFromList"));
							label.setText(glanw.al.bundle.getString("info.txt1202"));
							control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						}
					}
					else // Passive component or third party device
					{
						// An inactive connection flagged as third party matches neither branch and
						// keeps its previous link text.
						if(connection.isActiveDevice() && connection.isThirdPartyDevice())
						{
							// A non-empty note replaces the default text.
							link.setText(connection.getNote() != null && !connection.getNote().equals("") ? connection.getNote() : glanw.al.bundle.getString("info.txt1201"));
						}
						else if(!connection.isActiveDevice() && !connection.isThirdPartyDevice())
						{
							link.setText(connection.getNote() != null && !connection.getNote().equals("") ? connection.getNote() : glanw.al.bundle.getString("info.txt1200"));
						}
						label.setText(glanw.al.bundle.getString("info.txt1202"));
						control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}

					link.pack();
					label.pack();
				}
				else if(zoomLevel == 1)
				{

					if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
					{
						if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
						{
							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());
							int nodeNo = connection.getNodeNo();
							int unitNo = connection.getUnitNo();
							int moduleNo = connection.getModuleNo();
							String moduleArt = connection.getModuleArt();
							int portNo = connection.getPortNo();

							if(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
							{
								if(device.getDeviceType() == connection.getDeviceType())
								{
									HashMap<Integer, String> modulesList = null;
									if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
										modulesList = device.getLmmpDeviceModulesList(nodeNo, unitNo);
									else 
										modulesList = device.getModulesList();

									if(modulesList != null && modulesList.containsKey(moduleNo) && modulesList.get(moduleNo).equals(moduleArt))
									{
										String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
										String toolTip = glanw.al.bundle.getString("info.txt1198")+": "+connection.getDeviceIp()+"\n"+
												glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
												glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo);
										control.setToolTipText(toolTip);
										if(connection.connectionStatus==-1)
											control.setBackground(cPastelLightOrange);
										else if(connection.connectionStatus==0)
											control.setBackground(cPastelLightGreen);
										else if(connection.connectionStatus==1)
											control.setBackground(cPastelLightRed);
									}
									else 
									{
										String toolTip = "Device module changed.\n"+glanw.al.bundle.getString("info.txt1202");
										control.setToolTipText(toolTip);
										control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
									}
								}
								else 
								{
									String toolTip = "Device type changed.\n"+glanw.al.bundle.getString("info.txt1202");
									control.setToolTipText(toolTip);
									control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								}
							}
							else 
							{
								String portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
								String toolTip = glanw.al.bundle.getString("info.txt1198")+": "+connection.getDeviceIp()+"\n"+
										glanw.al.bundle.getString("info.txt1199")+": "+connection.getModuleNo()+" ("+connection.getModuleArt()+")\n"+
										glanw.al.bundle.getString("info.txt151")+": "+(portDescription != null ? portDescription : portNo);
								control.setToolTipText(toolTip);
								if(connection.connectionStatus==-1)
									control.setBackground(cPastelLightOrange);
								else if(connection.connectionStatus==0)
									control.setBackground(cPastelLightGreen);
								else if(connection.connectionStatus==1)
									control.setBackground(cPastelLightRed);
							}
						}
						else 
						{
							String toolTip = "Device deleted from list.\n"+glanw.al.bundle.getString("info.txt1202");
							control.setToolTipText(toolTip);
							control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						}
					}
					else // Passive component or third party device
					{
						// This default text is kept for an inactive connection flagged as third
						// party.
						String toolTip = glanw.al.bundle.getString("info.txt1202");
						if(connection.isActiveDevice() && connection.isThirdPartyDevice())
						{
							toolTip = glanw.al.bundle.getString("info.txt1201")+"\n"+glanw.al.bundle.getString("info.txt1202");
						}
						else if(!connection.isActiveDevice() && !connection.isThirdPartyDevice())
						{
							toolTip = glanw.al.bundle.getString("info.txt1200")+"\n"+glanw.al.bundle.getString("info.txt1202");
						}	
						control.setToolTipText(toolTip);
						control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
				}

				// The channel composite turns light red as soon as its channel status is not OK,
				// whatever colours its connections have.
				if(connection.getParentChannel() != null)
				{
					if(connection.getParentChannel().isChannelStatusOk())
						control.getParent().setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					else
						control.getParent().setBackground(cPastelLightRed);
				}

				// Pack and lay out the connection first, then its parent, so the channel row
				// resizes to the new text.
				control.pack();
				control.layout();
				control.getParent().pack();
				control.getParent().layout();
			}});
		}
	}

	public void printChannels(Channel channel)
	{
		String testString = "";
		// A null channel prints every channel of the logic tree, one after another.
		if(channel == null)
		{
			ArrayList<Channel> channels = DevicesList.getDevicesListInstance().getLogicTree().getChannels();
			if(channels != null)
			{
				for(Channel ch : channels)
					testString += getChannelString(ch);
			}
		}
		else
			testString = getChannelString(channel);
		
		// Nothing is sent to the printer when there is no text, for example when there are no
		// channels.
		if(!testString.equals(""))
		{
			new TextPrinter(sShell).printText(testString);
		}
	}

	/**
	 * Builds plain text with tab-indented connection blocks. Connections are numbered from 1 in
	 * list order.
	 */
	public String getChannelString(Channel channel)
	{
		String testString = "Channel name: "+channel.getChannelName()+"\n"+
				"Description: "+channel.getChannelDescription()+"\n"+
				"\nConnections:\n";
		ArrayList<ChannelConnection> connections = channel.getConnections();
		if(connections != null)
		{
			int counter = 1;
			for(ChannelConnection connection : connections)
			{
				testString += "\tConnection no.: "+(counter++)+"\n";
				if(connection.isActiveDevice() && !connection.isThirdPartyDevice())
				{
					String portDescription = null;
					int moduleNo = connection.getModuleNo();
					String moduleArt = connection.getModuleArt();
					int portNo = connection.getPortNo();

					if(connection.getDeviceIp() != null && DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()))
					{
						DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp());

						// The port name is resolved only for status 3, a matching type, and the
						// same module at moduleNo. In every other case the port number is printed.
						if(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
						{
							if(device.getDeviceType() == connection.getDeviceType())
							{
								if(device.getModulesList() != null && device.getModulesList().containsKey(moduleNo) && device.getModulesList().get(moduleNo).equals(moduleArt))
								{
									portDescription = device.getModulePorts(moduleArt) != null ? (device.getModulePorts(moduleArt).length > portNo ? device.getModulePorts(moduleArt)[portNo] : null) : null;
								}
							}
						}
					}
					// The device name is appended only when the address is in the device list.
					testString += "\tDevice: "+connection.getDeviceIp()+(DevicesList.getDevicesListInstance().containsDevice(connection.getDeviceIp()) ? (" ("+DevicesList.getDevicesListInstance().getDeviceObject(connection.getDeviceIp()).getDeviceName()+")") : "")+"\n"+
							"\tModule no.: "+moduleNo+" -> "+moduleArt+"\n"+
							"\tPort: "+(portDescription != null ? portDescription : portNo)+"\n"+
							"\tNote: "+connection.getNote()+"\n\n";
				}
				else // passive component or third party device
				{
					testString += "\tDevice: Passive or third party device"+"\n"+
							"\tNote: "+connection.getNote()+"\n\n";
				}
			}
		}
		return testString;
	}
	
	/*
	 * cPastelLightRed          - Pastel Light Red
	 */
	
	// Pop-up Shells
    private Shell popupShell = null; 
	
	/* ---------------------------------------------------------------------------------- */
	/* SHOW ANY TEXT INFORMATION IN A SIMPLE POP-UP (SIMILAR TO TOOLTIP WINDOW) */
	/* ---------------------------------------------------------------------------------- **/	
	private void popUpWindow(String text) {
		
        // Only one pop-up exists at a time. The previous one is closed before the field is
        // overwritten, because a replaced shell could no longer be reached by closePopUpWindow.
        if(popupShell != null && !popupShell.isDisposed()) {
        	popupShell.close();
		}
        // The pop-up is a child of sShell with only the ON_TOP style, so it has no title bar. It
        // opens at the current cursor position.
        popupShell = new Shell(sShell, SWT.ON_TOP);
        popupShell.setLocation(sShell.getDisplay().getCursorLocation());
        FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		popupShell.setLayout(fl);
        final Text t = new Text(popupShell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
        t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        t.setText(text);
        // The pop-up closes as soon as the pointer leaves the text. The cursor is moved 10 pixels
        // inside the pop-up after opening, so the pointer starts inside it.
        t.addMouseTrackListener(new MouseTrackAdapter(){
        	@Override
			public void mouseExit(MouseEvent e) {
        		closePopUpWindow();
			}
        	@Override
			public void mouseEnter(MouseEvent e) {}
        });
        t.addFocusListener(new FocusListener(){
        	@Override
			public void focusLost(FocusEvent e) {
        		closePopUpWindow();
			}
        	@Override
			public void focusGained(FocusEvent e) {}
        });
        // Pack before open so the shell is sized to fit the text.
        popupShell.pack();
        popupShell.open();
        // The text needs focus so that focusLost fires, and closes the pop-up, when the user
        // clicks elsewhere.
        t.setFocus();
        // Move the cursor
        popupShell.getDisplay().setCursorLocation(popupShell.getLocation().x + 10 , popupShell.getLocation().y + 10);
    }
	/**
	 * Both listeners can call this, possibly one after the other. The isDisposed check makes any
	 * later call do nothing.
	 */
	private void closePopUpWindow() {
		if(popupShell != null && !popupShell.isDisposed()) {
        	popupShell.close();
		}
    }
	
	/* ---------------------------------------------------------------------------------- */
	/* OPEN THE MANUAL */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Open user manual based on selected language, that should be placed in directory <app path>/manuals
	 */
	public void openManual(String languageKey) {
		// Any exception, for example from Desktop.open when no application is associated with PDF,
		// falls through to the catch block, which shows the same message.
		try {
			// Try to open the manual using default application
			File pdfFile = new File("manuals/User_Manual_NMP_" + languageKey + ".pdf");
			// The path is relative, so it resolves against the working directory. For key "en"
			// this is manuals/User_Manual_NMP_en.pdf.
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(pdfFile);
				else MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "Operation is not supported by operating system or the PDF file has no associated application!" + "\n" + "Try to open file (" + pdfFile.getAbsolutePath() + ") manually");
			} else { 
				MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "File not found!");
			}	
		}
		catch (Exception e) {
			String separator = System.getProperty("file.separator");
			// new File("").getAbsolutePath() is the working directory, so this is the same
			// absolute path the relative pdfFile resolves to.
			String filePath  = new File("").getAbsolutePath() + separator + "manuals" + separator + "User_Manual_NMP_" + languageKey + ".pdf";
			MsgBox.displayBox(sShell, SWT.ICON_ERROR, "NMP - open manual", "Operation is not supported by operating system or the PDF file has no associated application!" + "\n" + "Try to open file (" + filePath + ") manually");
		}
	}
	
	/* ---------------------------------------------------------------------------------- */
	/* COMPOSITE WITCH INFORMATION ABOUT THE SELECTED GROUP */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Create a composite for general info - add to general info tab for selected group
	 */
	private void createSelectedGroupInfo(CTabItem generalInfoTabItem, DevicesLogicTree.TreeNode treeNode) {				
		// Default controls
		GridData gridData = null;
		// Composite with Group information 
		Composite composite = new Composite(glanw.cTabFolderText, SWT.BORDER);
		composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		composite.setLayout(new GridLayout());
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		// The grid data centres the text in the composite. It is attached after the text is
		// packed.
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		// Create text
		StyledText styledTextInfo = new StyledText(composite, SWT.READ_ONLY);
		styledTextInfo.setBackground(styledTextInfo.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// -1 marks a range as not computed. Both branches below always set all six values, so
		// every style range is applied.
		int bold_range_1_start = -1, bold_range_1_length = -1;
		int colored_range_2_start = -1, colored_range_2_length = -1;
		int colored_range_3_start = -1, colored_range_3_length = -1;	
		// Add some text
		String txt = "";
		ArrayList<DevicesLogicTree.TreeNode> devicesList = new ArrayList<DevicesLogicTree.TreeNode>();
		if (treeNode != null) {
			// The method fills the list passed in. Its size is the device count shown.
			treeNode.getChildDeviceNodesList(devicesList);
			// Make string with group name and number of devices
			txt = "[" + treeNode.getTreeNodeName() + "] " + devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", " + treeNode.alarmCounter + " " + glanw.al.bundle.getString("info.txt995") + ".";	
			// Bold range: group name
			bold_range_1_start = 0;
			// This length, and the two below, are measured on the same pieces that build txt, so
			// each StyleRange lines up with its part of the text. If the txt format changes, these
			// must change with it, or a range can run past the end of the text and setStyleRange
			// throws. For example, group "Lab" with 3 devices and a bundle word "devices" gives
			// "[Lab] " with length 6. Range 2 then starts at 6 and "3 devices, " has length 11, so
			// range 3 starts at 17.
			bold_range_1_length = ("[" + treeNode.getTreeNodeName() + "] ").length();
			// Colored range: number od devices
			colored_range_2_start = bold_range_1_start + bold_range_1_length;
			colored_range_2_length = (devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", ").length();
			// Colored range: number od alarms
			colored_range_3_start = colored_range_2_start + colored_range_2_length;
			colored_range_3_length = (treeNode.alarmCounter + " " + glanw.al.bundle.getString("info.txt995") + ".").length();
			// Tab name
			generalInfoTabItem.setText(treeNode.getTreeNodeName());
		} else {
			// Show all devices
			DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(devicesList);
			// Get total number of alarms
			ArrayList<DevicesLogicTree.TreeNode> rootTreeNodesList = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
			// Only the alarmCounter of each root node is summed. A null root list gives 0 alarms.
			int rootAlarms = 0;
			if(rootTreeNodesList != null) for(DevicesLogicTree.TreeNode tmp: rootTreeNodesList) rootAlarms += tmp.alarmCounter;  
			// Make string with group name and number of devices
			txt = "[" + glanw.al.bundle.getString("info.txt994") + "] " + devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", " + rootAlarms + " " + glanw.al.bundle.getString("info.txt995") + ".";
			// Bold range: group name
			bold_range_1_start = 0;
			bold_range_1_length = ("[" + glanw.al.bundle.getString("info.txt994") + "] ").length();
			// Colored range: number od devices
			colored_range_2_start = bold_range_1_start + bold_range_1_length;
			colored_range_2_length = (devicesList.size() + " " + glanw.al.bundle.getString("scaner.dev") + ", ").length();
			// Colored range: number od alarms
			colored_range_3_start = colored_range_2_start + colored_range_2_length;
			colored_range_3_length = (rootAlarms + " " + glanw.al.bundle.getString("info.txt995") + ".").length();
			// Tab name
			generalInfoTabItem.setText(glanw.al.bundle.getString("info.txt994"));
		}
		styledTextInfo.setText(txt);
		// Bold
		if(bold_range_1_start != -1 && bold_range_1_length != -1) {
			final StyleRange styleRange1 = new StyleRange();
		    styleRange1.start = bold_range_1_start;
		    styleRange1.length = bold_range_1_length;
		    styleRange1.fontStyle = SWT.BOLD;
		    styledTextInfo.setStyleRange(styleRange1);
		}
		// Bold and colored
		if(colored_range_2_start != -1 && colored_range_2_length != -1) {
			final StyleRange styleRange2 = new StyleRange();
		    styleRange2.start = colored_range_2_start;
		    styleRange2.length = colored_range_2_length;
		    styleRange2.fontStyle = SWT.BOLD;
		    styleRange2.foreground = styledTextInfo.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		    styledTextInfo.setStyleRange(styleRange2);
		}
		// Bold and colored
		if(colored_range_2_start != -1 && colored_range_2_length != -1) {
			final StyleRange styleRange3 = new StyleRange();
		    styleRange3.start = colored_range_3_start;
		    styleRange3.length = colored_range_3_length;
		    styleRange3.fontStyle = SWT.BOLD;
		    styleRange3.foreground = cPastelLightRed;
		    styledTextInfo.setStyleRange(styleRange3);
		}
		styledTextInfo.pack();
		styledTextInfo.setLayoutData(gridData);
	    // Put the text in the tab
		generalInfoTabItem.setControl(composite);
		// Show this composite
		glanw.cTabFolderText.setSelection(0);
	}
	
	/* ---------------------------------------------------------------------------------- */
	/* CREATE COMPOSITE FOR SELVEVIO SNMP DEVICE */
	/* ---------------------------------------------------------------------------------- **/
	
	/**
	 * Create a composite for general info - add to general info tab for snmp device
	 */
	private void createDeviceGeneralInfoSelvevioSnmp(DeviceObject device, CTabItem generalInfoTabItem) {
	
		// Default controls
		Label label = null;
		GridData gridData = null;
		GridLayout gridLayout = null;
		// Scrolled Composite with G.10 information 
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 20;
		// The scrolled composite is not set to expand. The inner composite is packed before
		// setContent, and scroll bars appear once its packed size exceeds the tab.
		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(glanw.cTabFolderText, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite compositGeneralInfo = new Composite(scrolledGeneralInfo, SWT.NONE);
		compositGeneralInfo.setLayout(gridLayout);
		
		/* -------------------------------------------------------------------------------------------------------- */
		/* DISPLAY DEVICE INFO - TYPE SELVEVIO SNMP */
		/* -------------------------------------------------------------------------------------------------------- */
		
		// Preparation
		String[] fieldData = new String[] {};
		String[] fieldHashMapKey = new String[] {};
		// If the device type matches none of the groups below, both arrays stay empty and the loop
		// draws nothing. Only the CWDM section can then add content.
		if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_2 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_3 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"), // Name
				    glanw.al.bundle.getString("info.txt10"), // OID
				    glanw.al.bundle.getString("info.txt11"), // Time
				    glanw.al.bundle.getString("info.txt12"), // Contact
				    glanw.al.bundle.getString("info.txt13"), // Location
				    glanw.al.bundle.getString("info.txt14"), // Description
				    glanw.al.bundle.getString("ipReq.mac") // MAC
				};
			// These keys run parallel to fieldData, so index i in both arrays must name the same
			// field. The display loop is bounded by fieldData.length, so a shorter key array
			// throws ArrayIndexOutOfBoundsException.
			String[] fieldHashMapKeyTmp = new String[] {
	    			".1.3.6.1.2.1.1.1.0",    // Name
	    			".1.3.6.1.2.1.1.2.0",    // OID
	    			".1.3.6.1.2.1.1.3.0",    // Time
	    			".1.3.6.1.2.1.1.4.0",    // Contact
	    			".1.3.6.1.2.1.1.5.0",    // Location
	    			".1.3.6.1.2.1.1.6.0",    // Description
	    			".1.3.6.1.2.1.2.2.1.6.2" // MAC
	    	};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// MUX-TDM
		else if (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"),  // Name
					glanw.al.bundle.getString("info.txt13"),  // Location
					glanw.al.bundle.getString("info.txt14"),  // Description
					glanw.al.bundle.getString("info.txt12"),  // Contact
					glanw.al.bundle.getString("info.txt37"),  // Revision
					glanw.al.bundle.getString("ipReq.ser"),  // Serial No
					glanw.al.bundle.getString("info.txt265"), // Active Uplink
					glanw.al.bundle.getString("info.txt273"), // Eth Mode
					glanw.al.bundle.getString("info.txt273_1"), // If Mode
					glanw.al.bundle.getString("info.txt41") + " 1", // Power 1
					glanw.al.bundle.getString("info.txt41") + " 2", // Power 2
					glanw.al.bundle.getString("info.txt293") // FW update status 
				};
			// The keys mix numeric OID strings and symbolic names. Each one is only a lookup key
			// into getDeviceHashMapDataSNMP(), so it must match the key under which the value was
			// stored there.
			String[] fieldHashMapKeyTmp = new String[] {
	    			"gtdmDeviceName.0",              // Name
	    			".1.3.6.1.2.1.1.5.0",            // Location
	    			".1.3.6.1.2.1.1.6.0",            // Description
	    			".1.3.6.1.2.1.1.4.0",            // Contact
	    			"gtdmDeviceSoftwareRevision.0",  // Revision
	    			"gtdmDeviceSerialNumber.0",      // Serial No   	
	    			"gtdmActiveUplink.0",            // Active Uplink
	    			"gtdmEthernetMode.0",            // Eth Mode
	    			"gtdmInterfacesMode.0",          // If Mode  
	    			"unitPowerSupply1Status.0",      // Power 1
	    			"unitPowerSupply2Status.0",      // Power 2
	    			"tftpLastUpdateResult.0"         // FW update status
	    	};
			fieldData = fieldDataTmp;			
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Selvevio CWDM-8
		else if(device.getDeviceType() == DeviceTypeAndStatus.CWDM_8) {
			// This uses the same label and key tables as the generic SNMP group. The CWDM-specific
			// values are added further down in their own group.
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"), // Name
				    glanw.al.bundle.getString("info.txt10"), // OID
				    glanw.al.bundle.getString("info.txt11"), // Time
				    glanw.al.bundle.getString("info.txt12"), // Contact
				    glanw.al.bundle.getString("info.txt13"), // Location
				    glanw.al.bundle.getString("info.txt14"), // Description
				    glanw.al.bundle.getString("ipReq.mac") // MAC
				};
			String[] fieldHashMapKeyTmp = new String[] {
	    			".1.3.6.1.2.1.1.1.0",    // Name
	    			".1.3.6.1.2.1.1.2.0",    // OID
	    			".1.3.6.1.2.1.1.3.0",    // Time
	    			".1.3.6.1.2.1.1.4.0",    // Contact
	    			".1.3.6.1.2.1.1.5.0",    // Location
	    			".1.3.6.1.2.1.1.6.0",    // Description
	    			".1.3.6.1.2.1.2.2.1.6.2" // MAC
	    	};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Selvevio MS453522M
		else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
			String[] fieldDataTmp = new String[] {
					glanw.al.bundle.getString("config.txt16"),      // Name
					glanw.al.bundle.getString("info.txt13"),        // Location
					glanw.al.bundle.getString("info.txt12"),        // Contact
					glanw.al.bundle.getString("info.txt14"),        // Description 
					glanw.al.bundle.getString("info.txt11"),        // Time
					glanw.al.bundle.getString("info.txt120"),       // Port
					glanw.al.bundle.getString("ipReq.ser"),         // Serial No
				    glanw.al.bundle.getString("ipReq.mac"),         // Device MAC
				    glanw.al.bundle.getString("info.txt17"),        // DHCP
				    glanw.al.bundle.getString("ipReq.ip"),          // IP Address
				    glanw.al.bundle.getString("ipReq.mask"),        // Net Mask
				    glanw.al.bundle.getString("ipReq.gate"),        // Default Gateway
				    "DNS - " + glanw.al.bundle.getString("info.txt103"),  // DNS
				    "DNS - " + glanw.al.bundle.getString("info.txt290")   // DNS Servers 
				};
			String[] fieldHashMapKeyTmp = new String[] {
					".1.3.6.1.2.1.1.1.0",          // Name
					".1.3.6.1.2.1.1.5.0",          // Location	
					".1.3.6.1.2.1.1.4.0",          // Contact
					".1.3.6.1.2.1.1.6.0",          // Description
					".1.3.6.1.2.1.1.3.0",          // Time
					"ms453522mDevicePort.0",       // Port
					"ms453522mSerialNumber.0",     // Serial No
					"ms453522mHostMacAddress.0",   // Device MAC
					"ms453522mDhcpSetting.0",      // DHCP
					"ms453522mIPAddress.0",        // IP Address
					"ms453522mNetMask.0",          // Net Mask	
					"ms453522mDefaultGateway.0",   // Default Gateway 
					"ms453522mDnsSetting.0",       // DNS
					"ms453522mDnsServer.0"         // DNS Servers
					};
			fieldData = fieldDataTmp;
			fieldHashMapKey = fieldHashMapKeyTmp;
		}
		// Display data
		for (int i = 0; i < fieldData.length; i++) {
			// Show field label
			label = new Label(compositGeneralInfo, SWT.NONE);
			if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
			label.setText(fieldData[i]);
			label.pack();
			gridData = new GridData();
			// The width hint is taken from the packed size so that GridLayout keeps each label at
			// its natural width.
			gridData.widthHint = label.getSize().x;
			gridData.horizontalAlignment = GridData.BEGINNING;
			label.setLayoutData(gridData);
			// Show field data
			label = new Label(compositGeneralInfo, SWT.NONE);
			// Values are blue by default.
			label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
			if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
			// Selvevio MUX-TDM data
			if(device.getDeviceHashMapDataSNMP() != null && (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null) {
				// Only these five coded keys are turned into text by the resolver. Every other MUX
				// value is shown as stored.
				if (fieldHashMapKey[i].equals("unitPowerSupply1Status.0") || fieldHashMapKey[i].equals("unitPowerSupply2Status.0") || fieldHashMapKey[i].equals("gtdmActiveUplink.0") || fieldHashMapKey[i].equals("gtdmEthernetMode.0") || fieldHashMapKey[i].equals("gtdmInterfacesMode.0")) {
					// Coded values are resolved to text
					label.setText(SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString(), DeviceTypeAndStatus.GTDM_MUX_2));											  	      
				} else {
					label.setText(device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]));
				}
			}
			// Selvevio SNMP data
			else if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null && fieldHashMapKey[i].equals("telnet") == false && fieldHashMapKey[i].equals("www") == false) {
				label.setText(SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString()));
			}
			// Selvevio TELNET & WWW port status
			else if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null && (fieldHashMapKey[i].equals("telnet") || fieldHashMapKey[i].equals("www"))) {
				label.setText(SelvevioMibDataResolver.portStatusResolver(device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i])));
			}
			// If no data has been found to display - show empty
			else if(!fieldHashMapKey[i].equals("")) {
				label.setText(glanw.al.bundle.getString("info.txt23"));
			}
			label.pack();
			gridData = new GridData();
			gridData.widthHint = label.getSize().x;
			gridData.horizontalAlignment = GridData.BEGINNING;
			label.setLayoutData(gridData);
		}
		
		/* -------------------------------------------------------------------------------------------------------- */
		/* DISPLAY CWDM-8 CONVERTER INFO */
		/* -------------------------------------------------------------------------------------------------------- */
		
		if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceType() == DeviceTypeAndStatus.CWDM_8) {
			
			// Display section label if data is present
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			// Spanning 2 makes the group cover both the label and value columns of the outer grid.
			gridData.horizontalSpan = 2;
			Group grp = new Group(compositGeneralInfo,SWT.NULL);
			grp.setLayoutData(gridData);
			GridLayout glGrp = new GridLayout();
			glGrp.horizontalSpacing = 20;
			glGrp.makeColumnsEqualWidth = false;
			// Four columns place two label/value pairs in each row.
			glGrp.numColumns = 4;
			grp.setLayout(glGrp);
				
			fieldData = new String[] {
					"CWDM - " + glanw.al.bundle.getString("ipReq.art"), // Art. No.
				    "CWDM - " + glanw.al.bundle.getString("ipReq.ser"), // Serial No.
				    "Temperature [C]", // deviceTemperature
				    "Temperature Alarm Treshold [C]", // deviceTempAlarmThreshold
				    "Temperature alarm", // deviceTempAlarm
				    "Temperature shutdown", // deviceTempShutdown
				    "Transceiver Board Power Failure", // deviceTrPowerFailureAlarm
				    "Minor Alarm", // deviceMinorAlarm
				    "Major Alarm", // deviceMajorAlarm
				};
			fieldHashMapKey = new String[] {
		    			"deviceArtNo.1",              // Art. No.
		    			"deviceSerNo.1",              // Serial No.
		    			"deviceTemperature.1",        // deviceTemperature
		    			"deviceTempAlarmThreshold.1", // deviceTempAlarmThreshold
		    			"deviceTempAlarm.1",          // deviceTempAlarm
		    			"deviceTempShutdown.1",       // deviceTempShutdown
		    			"deviceTrPowerFailureAlarm.1",// deviceTrPowerFailureAlarm
		    			"deviceMinorAlarm.1",         // deviceMinorAlarm
		    			"deviceMajorAlarm.1"          // deviceMajorAlarm
		    	};
			
			// Display data
			for (int i = 0; i < fieldData.length; i++) {
				// Show field label
				label = new Label(grp, SWT.NONE);
				if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
				label.setText(fieldData[i]);
				label.pack();
				gridData = new GridData();
				gridData.widthHint = label.getSize().x;
				gridData.horizontalAlignment = GridData.BEGINNING;
				label.setLayoutData(gridData);
				// Show field data
				label = new Label(grp, SWT.NONE);
				label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
				if(glanw.textInfoFont != null) label.setFont(glanw.textInfoFont);  // Font for all text
				if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]) != null) {
					label.setText(SelvevioMibDataResolver.compactCwdmDataResolver(device.getDeviceHashMapDataSNMP().get(fieldHashMapKey[i]), fieldHashMapKey[i].toString()));
					// If the name of refused channels is returned
					if(label.getText().equals("alarm") || label.getText().indexOf("channel") != -1 ) {
						label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
					}
					// If no alarm is returned
					else if(label.getText().equals("no alarm")) {
						label.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_GREEN));
					}
				}
				// If no data has been found to display - show empty
				else if(!fieldHashMapKey[i].equals("")) {
					label.setText(glanw.al.bundle.getString("info.txt23"));
				}
				label.pack();
				gridData = new GridData();
				gridData.widthHint = label.getSize().x;
				gridData.horizontalAlignment = GridData.BEGINNING;
				label.setLayoutData(gridData);
			}
		}
		// Pack must come before setContent so the scrolled composite gets the final content size.
		compositGeneralInfo.pack();
		// Additional preparation in order to add scroll composition to enable "scrolling"
		scrolledGeneralInfo.setContent(compositGeneralInfo);
		// Put the text in the tab
		generalInfoTabItem.setControl(scrolledGeneralInfo);
		// Show this composite
		glanw.cTabFolderText.setSelection(generalInfoTabItem);
	}

	/**
	 * createDeviceModulesTableSelvevioSnmp creates the devices modules table
	 * for a certain snmp device
	 * 
	 * @param device
	 *            the snmp device to be scanned
	 * @param generalInfoTabItem
	 *            CTabItem object of the current tab
	 */
	private void createDeviceModulesTableSelvevioSnmp(final DeviceObject device,
			CTabItem generalInfoTabItem) {

		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		// Other device types get a table with no columns or rows.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_2
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_3
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_14
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_28) {

			ArrayList<String> indexList = new ArrayList<String>();

			// The loop bound is the device type value itself, so the type constant also serves as
			// the number of slots probed, with slot keys numbered from 1.
			for (int i = 1; i <= device.getDeviceType(); i++) {

				// Only slots with a known article number become columns. indexList holds their
				// slot numbers as strings, and column j shows slot indexList.get(j - 1).
				if (device.getDeviceHashMapDataSNMP().get("artNo." + i) != null
						&& !device.getDeviceHashMapDataSNMP().get("artNo." + i)
								.equals("unknown"))

					indexList.add("" + i);

			}

			// The condition is <= on purpose: column 0 holds the row labels and columns 1..size
			// hold one populated slot each, so a device with 3 filled slots gets 4 columns.
			for (int i = 0; i <= indexList.size(); i++) {
				TableColumn tmA = new TableColumn(modulesTable, SWT.LEFT);
				tmA.setWidth(100);
			}

			// labels and keys are parallel arrays. Entry i of each defines one row, so their
			// lengths and order must stay in step.
			String[] labels = { "Slot-No.", "Article-No.", "Serial-No.",
					"Link 1", "Link 2", "Link 3", "Link 4", "Port 1", "Port 2",
					"Port 3", "Port 4", "Temperature [C]",
					"Module Power [W]", "Module Power Load [%]",
					"Module Power Stat.", "Status" };

			String[] keys = { "slot", "artNo.", "serNo.", "tpLink1.",
					"fbLink1.", "tpLink2.", "fbLink2.", "tpPort1.", "fbPort1.",
					"tpPort2.", "fbPort2.", "moduleTemp.", "modulePower.",
					"modulePowerLoad.", "modulePowerStat.", "moduleAlarm." };

			for (int i = 0; i < labels.length; i++) {

				TableItem ti = new TableItem(modulesTable, SWT.NONE);
				ti.setText(0, labels[i]);

				for (int j = 1; j <= indexList.size(); j++) {
					if (!keys[i].equals("slot")) {

						if (device.getDeviceHashMapDataSNMP().get(
								keys[i] + indexList.get(j - 1)) != null) {

							if (!keys[i].equals("tpLink1.")
									&& !keys[i].equals("tpLink2.")
									&& !keys[i].equals("fbLink2.")
									&& !keys[i].equals("fbLink1.")) {

								// Twisted-pair ports resolve with false and fibre ports with true
								// (handled in the outer else branch).
								if (!keys[i].equals("tpPort1.")
										&& !keys[i].equals("tpPort2.")) {

									if (!keys[i].equals("fbPort1.")
											&& !keys[i].equals("fbPort2.")) {

										if (keys[i].equals("modulePowerStat.")) {
											ti.setText(
													j,
													SelvevioMibDataResolver.powerStatusResolver(device
															.getDeviceHashMapDataSNMP().get(
																	keys[i]
																			+ indexList
																					.get(j - 1))));
										} else if (keys[i]
												.equals("moduleAlarm.")) {
											// The value is known to be non-null from the check
											// above. 0 is coloured green, 1 red, and any other
											// value is left uncoloured.
											if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("0")){
												ti.setBackground(j, cPastelLightGreen);
											} else {
												if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("1")) {
													ti.setBackground(j, cPastelLightRed);
												}									
											}
											ti.setText(j, SelvevioMibDataResolver.alarmResolver(device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1))));
										} else {

											// The value "-255" is replaced by a localized text
											// instead of being shown raw.
											if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("-255")){
												ti.setText(j, glanw.al.bundle.getString("info.txt67"));
										} else {
											ti.setText(j, device.getDeviceHashMapDataSNMP().get(keys[i] + indexList.get(j - 1)));

											} 
										}
								} else
									ti.setText(
											j,
											SelvevioMibDataResolver
													.portResolver(device
															.getDeviceHashMapDataSNMP()
															.get(keys[i]
																	+ indexList
																			.get(j - 1)),
															false));
						} else {

							// Row 1 is the Article-No. row, and it is already filled because rows
							// are built in label order before the port rows. A module with this
							// article number shows "sfp" instead of a resolved fibre port value.
							if (modulesTable.getItem(1).getText(j).equals(
										"MS416453MR"))
									ti.setText(j, "sfp");
							else
									ti.setText(
											j,
											SelvevioMibDataResolver
													.portResolver(device
															.getDeviceHashMapDataSNMP()
															.get(keys[i]
																	+ indexList
																			.get(j - 1)),
															true));
						}
					} else {
							// Link status colours follow 0 = red and 1 = green. This is the
							// reverse of the moduleAlarm rule, where 0 means no alarm. Any other
							// value keeps the default background.
							if(device.getDeviceHashMapDataSNMP().get(keys[i]+indexList.get(j-1)).equals("0")){
								ti.setBackground(j, cPastelLightRed);
							} else if (device.getDeviceHashMapDataSNMP().get(keys[i]+indexList.get(j-1)).equals("1")){
								ti.setBackground(j, cPastelLightGreen);
							}
							ti.setText(j, SelvevioMibDataResolver.linkStatusResolver(device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j-1))));
					}
				} else {
						// A slot with no value for this key shows a localized placeholder, so
						// every cell gets text.
						ti.setText(j, glanw.al.bundle.getString("info.txt68"));
				}
			} else {

				// The "slot" row has no SNMP key; it shows the slot number itself.
				ti.setText(j, indexList.get(j - 1));
			}
		}
	}
}

		// Columns are packed only after all cells are filled, so the widths fit the longest text.
		for (int i = 0; i < modulesTable.getColumnCount(); i++)
			modulesTable.getColumn(i).pack();

		generalInfoTabItem.setControl(modulesTable);
		// Switches the folder to its second tab.
		glanw.cTabFolderText.setSelection(1);

	}

	/**
	 * createTdmMuxUplinkTable shows one group per uplink of a TDM mux with
	 * its link and SFP data
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxUplinkTable(DeviceObject device, CTabItem generalInfoTabItem) {

		GridLayout glGeneralInfo = new GridLayout();
		glGeneralInfo.numColumns = 1;
		glGeneralInfo.makeColumnsEqualWidth = true;
		glGeneralInfo.marginHeight = 7;
		glGeneralInfo.marginWidth = 7;
		glGeneralInfo.horizontalSpacing = 20;

		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(
				glanw.cTabFolderText, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite compositGeneralInfo = new Composite(scrolledGeneralInfo,
				SWT.NONE);
		compositGeneralInfo.setLayout(glGeneralInfo);

		// Defaults to 2 uplinks when the count key is absent or its value fails to parse.
		int numUplinks = 2;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumUplinkSlots.0"))
				numUplinks = Integer.parseInt(device.getDeviceHashMapDataSNMP()
						.get("gtdmNumUplinkSlots.0"));

		} catch (NumberFormatException nfe) {

			numUplinks = 2;
		}

		String[] labels = { glanw.al.bundle.getString("info.txt104"),
				glanw.al.bundle.getString("info.txt266"),
				glanw.al.bundle.getString("info.txt267"),
				glanw.al.bundle.getString("info.txt268"),
				glanw.al.bundle.getString("info.txt269"),
				glanw.al.bundle.getString("ipReq.art"),
				glanw.al.bundle.getString("ipReq.ser"),
				glanw.al.bundle.getString("info.txt28"),
				glanw.al.bundle.getString("info.txt122"),
				glanw.al.bundle.getString("info.txt173"),
				glanw.al.bundle.getString("info.txt33"),
				glanw.al.bundle.getString("info.txt270"),
				"TX " + glanw.al.bundle.getString("info.txt110"),
				"RX " + glanw.al.bundle.getString("info.txt110"),
				"SFP " + glanw.al.bundle.getString("info.txt272") };

		String[] keys = { "uplLinkStatus.", "uplSFPDetStatus.",
				"uplStatusTrap.", "uplDetectTrap.", "sfpVendorName.",
				"sfpProductId.", "sfpSerialNo.", "sfpConnType.",
				"sfpWavelength.", "sfpTemperatureStatus.", "sfpSupplyVccStatus.",
				"sfpTxBiasStatus.", "sfpTxPowerStatus.", "sfpRxPowerStatus.",
				"sfpTrapsEnable." };

		// Uplinks are numbered from 1, and every key is suffixed with that number.
		for (int i = 1; i <= numUplinks; i++) {
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;

			GridLayout grpLayout = new GridLayout();
			// Each label/value pair takes 2 cells, so 6 columns show 3 pairs per row.
			grpLayout.numColumns = 6;
			grpLayout.makeColumnsEqualWidth = true;
			grpLayout.marginHeight = 5;
			grpLayout.marginWidth = 5;
			grpLayout.horizontalSpacing = 25;

			Group grp = new Group(compositGeneralInfo, SWT.NONE);
			grp.setText(glanw.al.bundle.getString("info.txt297") + " " + i);
			grp.setLayoutData(gd);
			grp.setLayout(grpLayout);

			for (int x = 0; x < labels.length; x++) {
				GridData gdGrp = new GridData();
				gdGrp.grabExcessHorizontalSpace = false;
				gdGrp.horizontalAlignment = GridData.BEGINNING;

				Label l = new Label(grp, SWT.NONE);
				l.setText(labels[x]);
				l.setLayoutData(gdGrp);

				// Every control gets its own GridData, because SWT layout data must not be shared
				// between controls.
				gdGrp = new GridData();
				gdGrp.grabExcessHorizontalSpace = false;
				gdGrp.horizontalAlignment = GridData.BEGINNING;

				l = new Label(grp, SWT.NONE);
				l.setForeground(l.getDisplay()
						.getSystemColor(SWT.COLOR_BLUE));

				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[x] + i)) {
					l
							.setText(SelvevioMibDataResolver
									.ipMuxTdmMuxDataResolver(device
											.getDeviceHashMapDataSNMP().get(
													keys[x] + i), keys[x] + i,
											device.getDeviceType()));

					// Colour comes from the resolved text: up, detected and good are green, while
					// down and anything starting with "lo" or "hi" is red. Every other value stays
					// blue.
					if (l.getText().equals("up") || l.getText().equals("detected")
							|| l.getText().equals("good"))
						l.setForeground(l.getDisplay().getSystemColor(
								SWT.COLOR_DARK_GREEN));
					else if (l.getText().equals("down") || l.getText().startsWith("lo")	|| l.getText().startsWith("hi"))
						l.setForeground(l.getDisplay().getSystemColor(
								SWT.COLOR_RED));
				} else
					l.setText(glanw.al.bundle.getString("info.txt68"));

				l.setLayoutData(gdGrp);
			}
		}

		// The content is packed before being handed to the ScrolledComposite, so it has a size to
		// scroll over.
		compositGeneralInfo.pack();
		scrolledGeneralInfo.setContent(compositGeneralInfo);

		generalInfoTabItem.setControl(scrolledGeneralInfo);

	}
	
	/**
	 * createTdmMuxEthernetTable creates Ethernet-Table for TDMMux 0x/7x
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxEthernetTable(DeviceObject device, CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		String[] columns = { "No.", glanw.al.bundle.getString("info.txt104"),
				glanw.al.bundle.getString("info.txt105"),
				glanw.al.bundle.getString("info.txt106"),
				glanw.al.bundle.getString("config.txt16"),
				glanw.al.bundle.getString("info.txt277"),
				glanw.al.bundle.getString("info.txt278"),
				glanw.al.bundle.getString("info.txt279"),
				glanw.al.bundle.getString("global.default")+" Vlan",
				glanw.al.bundle.getString("info.txt280")+" [Mbps]",
				glanw.al.bundle.getString("info.txt267") };

		for (int i = 0; i < columns.length; i++) {
			TableColumn tC = new TableColumn(modulesTable, SWT.LEFT);
			tC.setText(columns[i]);
		}

		// Ethernet rows start at index 0, which is the uplink, so the reported port count gets one
		// extra row. For example, "4" gives 5 rows, indices 0..4. The default of 5 matches that
		// layout. A value that isn't a number also falls back to 5.
		int numInterfaces = 5;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumEthernetPorts.0"))
				numInterfaces = Integer.parseInt(device
						.getDeviceHashMapDataSNMP()
						.get("gtdmNumEthernetPorts.0")) + 1;
			else
				numInterfaces = 5;

		} catch (NumberFormatException nfe) {

			numInterfaces = 5;
		}

		String[] keys = { "ethConfigPortIndex.", "ethLinkStatus.", "ethSpeed.",
				"ethDuplex.", "ethDescription.", "ethSpeedmode.",
				"ethFlowCtrlEn.", "ethVlanMode.", "ethDefaultVlan.",
				"ethRateLimitMb.", "ethLinkTrap." };

		for (int i = 0; i < numInterfaces; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				// A missing key shows the info.txt23 text, unlike the info.txt68 placeholder used
				// in the other tables.
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + i))
					{
					ti.setText(j, SelvevioMibDataResolver
							.ipMuxTdmMuxDataResolver(device
									.getDeviceHashMapDataSNMP()
									.get(keys[j] + i), keys[j] + i,
									device.getDeviceType()));
					// the interface with index 0 is the uplink
					if (j == 0)
						if (i == 0)
							ti.setText(j, "uplink");
					// Only the link status column (index 1) is coloured; text other than "up" or
					// "down" keeps the default background.
					if (j == 1) {
						if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(device
										.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
												device.getDeviceType()).equals(
										"up")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(
										device.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
										device.getDeviceType()).equals("down")) {
							ti.setBackground(j, cPastelLightRed);
						}
					}
				} else {
					ti
							.setText(
									j,
									ApplicationLogic
											.getApplicationLogicInstance().bundle
											.getString("info.txt23"));
				}
			}
		}

		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}
	
	/**
	 * createTdmMuxE1T1Table creates E1/T1-Table for TDMMux 0x/7x
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxE1T1Table(DeviceObject device, CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		String[] columns = { "No.", glanw.al.bundle.getString("info.txt104"),
				"AIS",
				glanw.al.bundle.getString("config.txt16"),
				glanw.al.bundle.getString("info.txt281"),
				glanw.al.bundle.getString("info.txt282"),
				glanw.al.bundle.getString("info.txt283"),
				glanw.al.bundle.getString("info.txt284"),
				glanw.al.bundle.getString("info.txt285"),
				glanw.al.bundle.getString("info.txt286"),
				glanw.al.bundle.getString("info.txt287"),
				glanw.al.bundle.getString("info.txt288"),
				glanw.al.bundle.getString("info.txt267"),
				glanw.al.bundle.getString("info.txt267_1")};

		for (int i = 0; i < columns.length; i++) {
			TableColumn tC = new TableColumn(modulesTable, SWT.LEFT);
			tC.setText(columns[i]);
		}

		// E1/T1 interfaces are numbered from 1 with no uplink row, so the count is used unchanged.
		// The default is 8 when it is absent or not a number.
		int numInterfaces = 8;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumInterfaces.0"))
				numInterfaces = Integer.parseInt(device
						.getDeviceHashMapDataSNMP().get("gtdmNumInterfaces.0"));
			else
				numInterfaces = 8;

		} catch (NumberFormatException nfe) {

			numInterfaces = 8;
		}

		// keys and columns are parallel. Entry j of keys fills column j, so both arrays must keep
		// 14 entries in the same order.
		String[] keys = { "ifIfIndex.", "ifLinkStatus.", "ifAISStatus.",
				"ifDescription.", "ifLineType.", "ifType.",
				"ifEmulation.", "ifBaud.", "ifLineCoding.",
				"ifLineBuildout.", "ifClock.", "ifDataMode.",
				"ifLinkTraps.", "ifAISTraps." };

		for (int i = 1; i <= numInterfaces; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + i))
					{
					ti.setText(j, SelvevioMibDataResolver
							.ipMuxTdmMuxDataResolver(device
									.getDeviceHashMapDataSNMP()
									.get(keys[j] + i), keys[j] + i,
									device.getDeviceType()));
					
					// Both the link column and the AIS column are coloured with the same up/down
					// rule.
					if (j == 1 || j == 2) {
						if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(device
										.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
												device.getDeviceType()).equals(
										"up")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(
										device.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
										device.getDeviceType()).equals("down")) {
							ti.setBackground(j, cPastelLightRed);
						}
					}
				} else {
					ti
							.setText(
									j,
									ApplicationLogic
											.getApplicationLogicInstance().bundle
											.getString("info.txt23"));
				}
			}
		}

		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createTdmMuxVlanTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		// prepare ArrayList of vlan-ids
		ArrayList<String> vlansId = new ArrayList<String>();

		// Arrays.sort on Object[] uses natural ordering, so every key must be mutually Comparable.
		// For String keys the order is lexicographic, so "vlanID.10" comes before "vlanID.2", and
		// rows follow that order.
		Object[] keySet = device.getDeviceHashMapDataSNMP().keySet().toArray();
		Arrays.sort(keySet);

		for (int i = 0; i < keySet.length; i++) {
			// Only the map values of these keys are collected. The VLAN id value, not the key's
			// suffix, becomes the suffix for every other lookup; a value "100" leads to
			// "vlanName.100". Two keys holding the same value yield two identical rows.
			if (keySet[i].toString().startsWith("vlanID.")) {
				// The cast throws ClassCastException if a stored value is not a String.
				vlansId.add(device.getDeviceHashMapDataSNMP().get(
						keySet[i]));
			}
		}

		// CTabItem.setControl requires the control's parent to be the item's own folder, so the
		// table must be created on cTabFolderText.
		Table modulesTable = new Table(glanw.cTabFolderText,
				SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}
		// Column j shows keys[j], so both arrays must keep the same order and length (nine).
		String[] columns = new String[] {
				"Vlan ID",
				"Vlan valid",
				"Vlan " + glanw.al.bundle.getString("config.txt16"),
				"Vlan " + glanw.al.bundle.getString("info.txt108"),
				glanw.al.bundle.getString("info.txt151") + " 1 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 2 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 3 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 4 "
						+ glanw.al.bundle.getString("info.txt302"),
				"Uplink " + glanw.al.bundle.getString("info.txt302") };
		for (int i = 0; i < columns.length; i++) {
			TableColumn tc = new TableColumn(modulesTable, SWT.LEFT);
			tc.setText(columns[i]);
		}

		String[] keys = new String[] { "vlanID.", "vlanValid.", "vlanName.",
				"vlanPrio.", "vlanPort1EgressMode.", "vlanPort2EgressMode.",
				"vlanPort3EgressMode.", "vlanPort4EgressMode.",
				"vlanUplinkEgressMode." };

		// With no "vlanID." keys the table shows only its header row.
		for (int i = 0; i < vlansId.size(); i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				// containsKey passes a key that maps to null on to the resolver, unlike the CWDM
				// tables, which test get() != null.
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + vlansId.get(i))) {
					ti.setText(
							j,
							SelvevioMibDataResolver
									.ipMuxTdmMuxDataResolver(
											device
													.getDeviceHashMapDataSNMP()
													.get(keys[j]
															+ vlansId.get(i)),
											keys[j] + vlansId.get(i),
											device.getDeviceType()));
				} else {
					ti.setText(
							j,
							ApplicationLogic
									.getApplicationLogicInstance().bundle
									.getString("info.txt23"));
				}
			}
		}
		// Columns are packed only after all rows are filled, so the widths fit the widest cell
		// text.
		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		// Index 1 is the second tab, so the folder must already hold at least two items.
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPortTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns: column 0 holds the row labels, columns 1 to 8 hold ports 1 to 8. The
		// columns have no header text.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(90);
		}

		// labels[i] and keys[i] are parallel; row i shows keys[i]. Both arrays must stay the same
		// length.
		String[] labels = new String[] { "Port-No.", "Channel Status",
				"Local-Line Link-Through", "Line-Local Link-Through",
				"Local Module", "Line Module", "Local Link", "Line Link",
				"Local TX-Fault", "Line TX-Fault", "Local Power Fault",
				"Line Power Fault", "Port Rate" };
		String[] keys = new String[] { "port", "portChannelEnabled.",
				"portLinkThroughLocalLine.", "portLinkThroughLineLocal.",
				"portLocalModuleInstalled.", "portLineModuleInstalled.",
				"portLocalLink.", "portLineLink.", "portLocalTxFault.",
				"portLineTxFault.", "portLocalPowerFault.",
				"portLinePowerFault.", "portRateSelect." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				// "port" is a marker key and is never looked up. Its row prints "- 1 -" to "- 8 -"
				// in place of column headers.
				if (!keys[i].equals("port")) {
					// The key is the prefix plus the port number, e.g. "portLocalLink." + 3 ->
					// "portLocalLink.3". A missing key and a key mapped to null both get the
					// placeholder text.
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						// The resolver gets only the prefix with its trailing dot, not the port
						// number.
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						// Coloring tests the resolved display text, not the raw SNMP value. The
						// match is exact and case-sensitive.
						if (ti.getText(j).equals("enabled")
								|| ti.getText(j).equals("installed")
								|| ti.getText(j).equals("on")
								|| ti.getText(j).equals("no alarm")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("disabled")
								|| ti.getText(j).equals("not installed")
								|| ti.getText(j).equals("off")
								|| ti.getText(j).equals("alarm")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		// Only the label column is packed; the port columns keep the fixed width of 90.
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLocalModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns of width 130: labels plus module ports 1 to 8.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(130);
		}

		String[] labels = new String[] {
				"Port-No.",
				"Connector type",
				"SONET compliance",
				"Gigabit ethernet compliance",
				"Fibre channel link length",
				"Fibre channel transmitter technology",
				"Fibre channel transmission media",
				"Fibre channel speed",
				"Nominal bit rate",
				"Link length 9micron/km",
				"Link length 9micron/100m",
				"Link length 50micron/10m",
				"Link length 62.5micron/10m",
				"Link length copper",
				"Vendor serial number",
				"Vendor date code",
				"Laser bias current",
				"Optical output power",
				"Optical received power",
				"Laser temperature",
				"Transceiver supply voltage",
				"Wavelength" };
		// Same row order as labels; the first entry is the "port" marker row.
		String[] keys = new String[] { "port", "localModuleConnector.",
				"localModuleTrCodeSonet.", "localModuleTrCodeGigabit.",
				"localModuleTrCodeFbLinkLength.",
				"localModuleTrCodeFbTrTech.", "localModuleTrCodeFbTrMedia.",
				"localModuleTrCodeFbSpeed.", "localModuleBrNominal.",
				"localModuleLength9km.", "localModuleLength9m.",
				"localModuleLength50.", "localModuleLength62.",
				"localModuleLengthCopper.", "localModuleVendorSN.",
				"localModuleDateCode.", "localModuleLaserCurrent.",
				"localModuleTransmittedPower.", "localModuleReceivedPower.",
				"localModuleLaserTemperature.", "localModuleVoltage.",
				"localModuleWaveLength." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLineModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(130);
		}

		String[] labels = new String[] {
				"Port-No.",
				"Connector type",
				"SONET compliance",
				"Gigabit ethernet compliance",
				"Fibre channel link length",
				"Fibre channel transmitter technology",
				"Fibre channel transmission media",
				"Fibre channel speed",
				"Nominal bit rate",
				"Link length 9micron/km",
				"Link length 9micron/100m",
				"Link length 50micron/10m",
				"Link length 62.5micron/10m",
				"Link length copper",
				"Vendor serial number",
				"Vendor date code",
				"Laser bias current",
				"Optical output power",
				"Optical received power",
				"Laser temperature",
				"Transceiver supply voltage",
				"Wavelength" };
		// Same layout as the local module table, but with the "lineModule" prefixes.
		String[] keys = new String[] { "port", "lineModuleConnector.",
				"lineModuleTrCodeSonet.", "lineModuleTrCodeGigabit.",
				"lineModuleTrCodeFbLinkLength.",
				"lineModuleTrCodeFbTrTech.", "lineModuleTrCodeFbTrMedia.",
				"lineModuleTrCodeFbSpeed.", "lineModuleBrNominal.",
				"lineModuleLength9km.", "lineModuleLength9m.",
				"lineModuleLength50.", "lineModuleLength62.",
				"lineModuleLengthCopper.", "lineModuleVendorSN.",
				"lineModuleDateCode.", "lineModuleLaserCurrent.",
				"lineModuleTransmittedPower.", "lineModuleReceivedPower.",
				"lineModuleLaserTemperature.", "lineModuleVoltage.",
				"lineModuleWaveLength." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPowerModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Three columns: labels plus power supplies 1 and 2.
		for (int i = 0; i <= 2; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Power Supply No.", "Art.-No.",
				"Ser.-No.", "Description", "Temperature [C]",
				"Operation status", "Power output [W]", "Load level [%]",
				"Fan status" };
		String[] keys = new String[] { "port", "powerArtNo.", "powerSerNo.",
				"powerDesc.", "powerTemperature.", "powerStatus.",
				"powerSuppliedPower.", "powerLoad.", "powerFanStatus." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			// The suffixes are only 1 and 2, e.g. "powerStatus.1" and "powerStatus.2".
			for (int j = 1; j <= 2; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						if (ti.getText(j).equals("active")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("not active")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLineIntTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Two columns: labels plus the single index 1. There is no "port" marker row, so the first
		// row is "Art.-No.".
		for (int i = 0; i <= 1; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Art.-No.", "Ser.-No.",
				"West link status", "East link status", "West channel status",
				"East channel status", "West link receive power [dBm]",
				"East link receive power [dBm]" };
		String[] keys = new String[] { "lineIfArtNo.", "lineIfSerNo.",
				"lineIfWestLinkStatus.", "lineIfEastLinkStatus.",
				"lineIfWestChannelStatus.", "lineIfEastChannelStatus.",
				"lineIfWestLinkRcvPower.", "lineIfEastLinkRcvPower." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			// This loop runs once, with j = 1, so every key ends in ".1".
			for (int j = 1; j <= 1; j++) {
				if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
					ti.setText(
							j,
							SelvevioMibDataResolver.compactCwdmDataResolver(
									device.getDeviceHashMapDataSNMP()
											.get(keys[i] + j), keys[i]));
					if (ti.getText(j).equals("on")
							|| ti.getText(j).equals("in use")) {
						ti.setBackground(j, cPastelLightGreen);
					} else if (ti.getText(j).equals("of")
							|| ti.getText(j).equals("unknown")
							|| ti.getText(j).equals("not in use")) {
						ti.setBackground(j, cPastelLightRed);
					}
				} else {
					ti.setText(j,
							glanw.al.bundle.getString("info.txt68"));
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPassiveModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Labels plus index 1 only; two rows, each read from a key ending in ".1".
		for (int i = 0; i <= 1; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Art.-No.", "Ser.-No." };
		String[] keys = new String[] { "passiveArtNo.", "passiveSerNo." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 1; j++) {
				if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
					ti.setText(
							j,
							SelvevioMibDataResolver.compactCwdmDataResolver(
									device.getDeviceHashMapDataSNMP()
											.get(keys[i] + j), keys[i]));
				} else {
					ti.setText(j,
							glanw.al.bundle.getString("info.txt68"));
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmChProtTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns of width 100: labels plus channels 1 to 8.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(100);
		}

		String[] labels = new String[] { "Port No.", "Coupling", "Mode",
				"Status" };
		// Row i is read from keys[i]; the label text shown is labels[i] at the same index.
		String[] keys = new String[] { "port", "channelProtectionCoupling.",
				"channelProtectionStatus.", "channelProtectionActivationFlag." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						if (ti.getText(j).equals("enabled")
								|| ti.getText(j).equals("active")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("disabled")
								|| ti.getText(j).equals("not active")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

}
