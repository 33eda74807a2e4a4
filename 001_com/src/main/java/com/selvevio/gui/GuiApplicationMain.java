package com.selvevio.gui;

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
		mainWinSizeX=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinSizX"));
		mainWinSizeY=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinSizY"));
		mainWinLocX=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinLocX"));
		mainWinLocY=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinLocY"));

		treeSashPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinTreePrc"));
		treeSashPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinDataPrc"));
		
		sashVisPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinTxtPrc"));
		sashVisPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinVisPrc"));
		
		sashLogPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("sashLogAPrc"));
		sashLogPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("sashLogBPrc"));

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
		mainWinSizeX=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinSizX"));
		mainWinSizeY=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinSizY"));
		mainWinLocX=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinLocX"));
		mainWinLocY=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinLocY"));

		treeSashPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinTreePrc"));
		treeSashPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinDataPrc"));
		
		sashVisPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinTxtPrc"));
		sashVisPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("mainWinVisPrc"));
		
		sashLogPrcA=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("sashLogAPrc"));
		sashLogPrcB=Integer.parseInt((String) glanw.al.getApplicationConfigData().get("sashLogBPrc"));

		tabbedLog=glanw.al.getApplicationConfigData().get("tabbedLog").equals("true")?true:false;
		
		// The shell is supplied by the caller, so createSShell is not used. The toolbar comes from
		// the shell's own trim, and SWT returns null for it on platforms without such a toolbar.
		sShell=parentShell;
		
		toolBar=sShell.getToolBar();
		if(appImages.get("app.ico")!=null)
			sShell.setImage(appImages.get("app.ico"));
		// set font for texts
		glanw.textInfoFont=sShell.getFont();
		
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
}
