/*
 * Keeps the Eclipse 4 workbench model in step with the logged-in user and the active perspective.
 * A single shared instance holds the model and part services, which must be supplied through init
 * and then setMWindow before the other methods run. On login, the user's rights and client or
 * standalone mode pick a default perspective and switch to it. Each perspective switch then sets
 * the shared ApplicationLogic mode and rebuilds the window icon, title, menu visibility and
 * toolbars. It finishes by asking the matching perspective controller to refresh its parts.
 * Toolbar icon size and position are re-read from the menu and trim model on every toolbar update,
 * so user choices persist across switches.
 */
package brivano;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import brivano.view.smartOffice.SmartOfficePerspectiveController;
import brivano.view.userManagement.UserManagementPerspectiveController;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledMenuItemImpl;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledToolItemImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Lazily created singleton; every caller shares one set of model references and one view of the
 * window.
 */
public class NmpV2GuiController {
	
	// === singleton pattern implementation ===
	private static NmpV2GuiController guiController = null;
	
	private NmpV2GuiController() {
		super();
	}
	
	/**
	 * Returns the same object on every call after the first, so state set through init and
	 * setMWindow is seen by all callers.
	 */
	public static NmpV2GuiController getNmpV2GuiController() {
		if (guiController == null) {
			guiController = new NmpV2GuiController();
		}
		return guiController;
	}
	// === singleton pattern implementation ===
	
	private EModelService eModelService = null;
	/**
	 * These references stay null until init runs, and mWindow stays null until setMWindow runs.
	 * Most methods below use eModelService and mWindow without a null check, so both calls must
	 * come before any login or perspective update.
	 */
	private EPartService ePartService = null;
	private MApplication mApplication = null;
	private MWindow mWindow = null;

	/**
	 * Reads the model service, part service and application model from the given context. The
	 * window is supplied separately through setMWindow.
	 */
	public void init(IEclipseContext workbenchContext, IEventBroker eventBroker) {
		this.eModelService = workbenchContext.get(EModelService.class);
		this.ePartService = workbenchContext.get(EPartService.class);
		this.mApplication = workbenchContext.get(MApplication.class);
	}
	
	/**
	 * Stores the workbench window whose perspectives, trim and shell this controller changes. It
	 * is also passed on to the perspective controllers at login.
	 */
	public void setMWindow(MWindow mWindow) {
		this.mWindow = mWindow;
	}
	
	/**
	 * Runs after a login. It hands the model references to the perspective controllers the user
	 * may reach, sets the application mode from the rights, and then either switches to the
	 * default perspective or re-applies the current one.
	 */
	public void updateGuiModelOnUserLogin() {
		boolean clientMode = ApplicationLogic.getApplicationLogicInstance().nmpClientMode;
		// In standalone mode the rights are -1, so none of the numeric rights tests below pass.
		// The mode choice then rests on clientMode alone.
		int userRights = (clientMode) ? ClientLoginManager.getInstance().getRights() : -1;
		
		// The network element controller is wired in every case because it is the fallback default
		// perspective.
		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().setMApplication(mApplication);
		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().setEModelService(eModelService);
		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().setMWindow(mWindow);
		
		// The smart office controller gets the model only for an SBM release in client mode with
		// rights 4 to 7. For example, rights 2 leave it unwired.
		if(ReleaseInfo.getReleaseInfo().isSBM() && clientMode && ((userRights >=4 && userRights <= 6) || userRights == 7)) {
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().setMApplication(mApplication);
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().setEModelService(eModelService);
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().setMWindow(mWindow);		
		}
		
		// The user management controller is wired only in client mode. Standalone has no user
		// management perspective to reach.
		if(clientMode) {
			UserManagementPerspectiveController.getUserManagementPerspectiveController().setMApplication(mApplication);
			UserManagementPerspectiveController.getUserManagementPerspectiveController().setEModelService(eModelService);
			UserManagementPerspectiveController.getUserManagementPerspectiveController().setMWindow(mWindow);		
			
		}
		String defaultPerspective = "brivano.perspective.networkElementManager"; // NetAdmin Mode
		// Yields null when the window has no active perspective yet. The final step below then
		// does nothing at all.
		String activePerspective = (eModelService.getActivePerspective(mWindow) != null) ? eModelService.getActivePerspective(mWindow).getElementId() : null;
			
		// Worked cases: rights 2 gives NETMGNT and network element. Rights 7 gives NETMGNT even on
		// SBM. Standalone gives NETMGNT. Rights 5 on SBM gives SMARTOFFICE and smart office.
		// Rights 5 without SBM matches neither branch, so the mode keeps its old value and the
		// default stays network element.
		if(userRights >= 0 && userRights < 4 || userRights == 7 || clientMode == false) {
			ApplicationLogic.getApplicationLogicInstance().currentNmpMode = ApplicationLogic.NmpMode.NETMGNT;
			defaultPerspective = "brivano.perspective.networkElementManager"; // NetAdmin Mode
		} else if (ReleaseInfo.getReleaseInfo().isSBM() && clientMode && (userRights == 4 || userRights == 5 || userRights == 6)){
			ApplicationLogic.getApplicationLogicInstance().currentNmpMode = ApplicationLogic.NmpMode.SMARTOFFICE;
			defaultPerspective = "brivano.perspective.smartOfficeAdministration";
		}
		
		// If another perspective is active, the switch also runs the GUI update. If the default is
		// already active, only the update is needed. With no active perspective, neither runs, so
		// the title, menus and toolbars are not set.
		if(activePerspective != null && !activePerspective.equals(defaultPerspective)) {
			switchPerspective(defaultPerspective);
		} else if (activePerspective != null) {
			updateGuiModelOnPerspectiveSwitch(activePerspective);
		}
		
	}
	
	/**
	 * Switches to the first perspective in the window with this id and then rebuilds the chrome.
	 * If the part service is missing or no perspective has the id, nothing changes, including the
	 * mode. The update runs after the switch because the toolbar step reads the active perspective
	 * back from the model.
	 */
	public void switchPerspective(String perspectiveId) {
		List<MPerspective> perspectives = eModelService.findElements(mWindow, perspectiveId, MPerspective.class, null);
		
		if ( (ePartService != null) && !perspectives.isEmpty() && perspectives.get(0) != null) {
			ePartService.switchPerspective(perspectives.get(0));
						
			updateGuiModelOnPerspectiveSwitch(perspectiveId);
		}
		
	}
	
	/**
	 * Returns the active perspective's id. It returns null only before init has supplied the model
	 * service, and it expects a perspective to be active.
	 */
	public String getCurrentPerspective() {
		if( (eModelService != null) ){
			MPerspective perspective = eModelService.getActivePerspective(mWindow);
			return perspective.getElementId();			
		}
		return null;
	}
	
	/**
	 * Compares ids with equals on a non-null value, so a null current perspective gives false.
	 */
	public boolean isSmartOfficePerspective() {
		String currentPerspective = getCurrentPerspective();
		if(currentPerspective != null && currentPerspective.equals("brivano.perspective.smartOfficeAdministration")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the mode first, then the icon, title, menus and toolbars, and last the perspective's
	 * own refresh. The user management id leaves the mode as it was. An unknown id still gets the
	 * chrome updates but no mode change and no refresh.
	 */
	private void updateGuiModelOnPerspectiveSwitch(String perspectiveId) {
		
		if(perspectiveId.equals("brivano.perspective.networkElementManager")) {
			ApplicationLogic.getApplicationLogicInstance().currentNmpMode = ApplicationLogic.NmpMode.NETMGNT;
		} else if(perspectiveId.equals("brivano.perspective.smartOfficeAdministration")) {
			ApplicationLogic.getApplicationLogicInstance().currentNmpMode = ApplicationLogic.NmpMode.SMARTOFFICE;
		} else if(perspectiveId.equals("brivano.perspective.userManagement")) {
			// user management keeps the current mode
		}
					
		// These four steps read the perspective id passed in. The toolbar step also reads the
		// model's active perspective, so the switch must already be done.
		setWindowIcon(perspectiveId);
		setWindowTitle(perspectiveId);
		setMenuBar(perspectiveId);
		setToolBar(perspectiveId);
		
		if(perspectiveId.equals("brivano.perspective.networkElementManager")) {
			NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updatePerspectiveOnStartup();
		} else if(perspectiveId.equals("brivano.perspective.smartOfficeAdministration")) {
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveParts();
		}  else if(perspectiveId.equals("brivano.perspective.userManagement")) {
			UserManagementPerspectiveController.getUserManagementPerspectiveController().updatePerspectiveParts();
		} 
	}

	/**
	 * Loads the icon from this bundle according to standalone or client mode and applies it both
	 * as the model icon URI and as the shell image. Any exception is only logged at debug level,
	 * so an icon failure never stops the title, menu and toolbar updates that follow.
	 */
	private void setWindowIcon(String perspectiveId) {
		try {
			boolean clientMode = ApplicationLogic.getApplicationLogicInstance().nmpClientMode;
			Bundle bundle = FrameworkUtil.getBundle(NmpV2GuiController.class);
			URL url = null;
			
			if(!clientMode) {
				// SA mode (Standalone)
				url = FileLocator.find(bundle, new Path("icons/nmp_ico/Standalone.ico"), null);
			} else {
				// Client mode
				boolean smartOfficePerspective = perspectiveId.equals("brivano.perspective.smartOfficeAdministration");
				if(smartOfficePerspective) {
					url = FileLocator.find(bundle, new Path("icons/nmp_ico/Client.ico"), null);
				} else {
					url = FileLocator.find(bundle, new Path("icons/nmp_ico/Client.ico"), null);
				}
			}
			
			// FileLocator.find gives null when the path is not in the bundle. The current icon is
			// then left as it is.
			if(url != null) {
				// The window's widget is cast to an SWT Shell. The old image is disposed before it
				// is replaced because SWT images hold native resources that are not released by
				// garbage collection.
				Image currentIcon = ((Shell) mWindow.getWidget()).getImage();
				if(currentIcon != null && !currentIcon.isDisposed()) {
					currentIcon.dispose();
				}
				// The model URI and the shell image are both set, so the model and the live shell
				// show the same icon.
				mWindow.setIconURI(url.toURI().toString());
				((Shell) mWindow.getWidget()).setImage(ImageDescriptor.createFromURL(url).createImage());
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Builds the window label from the branding company name. Standalone adds an admin or user
	 * suffix read from the resource bundle. Client mode adds the product name and the login
	 * details.
	 */
	private void setWindowTitle(String perspectiveId) {
		
		boolean clientMode = ApplicationLogic.getApplicationLogicInstance().nmpClientMode;
		
		if(!clientMode) {
			// SA mode (Standalone)
			if(ApplicationLogic.getApplicationLogicInstance().getAdminLoggedStatus()){
				mWindow.setLabel(Versionization.getBrandingData("company") + 
						" Network Management Platform Professional [admin: " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("title.1") + "]");
			}else{
				mWindow.setLabel(Versionization.getBrandingData("company") + 
						" Network Management Platform Professional [user: " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("title.2") + "]");
			}
			// The evaluation marker is appended to the label just set, so it follows the admin or
			// user bracket.
			if(Nmpv2LicenseManager.getLicenseManager().isEvaluation()){
				mWindow.setLabel(mWindow.getLabel() + "  ..:: EVALUATION VERSION ::..");			
			}		
		} else {
			// Client mode
			StringBuilder sbWindowLabel = new StringBuilder(Versionization.getBrandingData("company"));
			// The result has the form " [user: <user>@<server address> -> <rights text>]", taken
			// from the login manager and client commands at the time the label is built.
			String userAcount = String.format(" [user: %s@%s -> %s]", 
					ClientLoginManager.getInstance().getUser(), 
					ClientCommands.getClientCommands().getNmps_ip_address(),
					ClientLoginManager.getInstance().getRightsString());
			
			// Only the product name differs between SBM and other releases. The user bracket is
			// appended the same way in both.
			if(ReleaseInfo.getReleaseInfo().isSBM()) {
				sbWindowLabel.append(" Smart Building Manager Client");
				sbWindowLabel.append(userAcount);
			} else {
				sbWindowLabel.append(" Network Management Platform Enterprise Client");
				sbWindowLabel.append(userAcount);
			}
			
			mWindow.setLabel(sbWindowLabel.toString());
		}	
	}
	

	/**
	 * Collects a list of tags for the mode, release, rights, perspective, branding and license. It
	 * then shows a main menu item only when every one of its tags is in that list, and opens the
	 * item's parent menus.
	 */
	private void setMenuBar(String perspectiveId) {
		boolean clientMode = ApplicationLogic.getApplicationLogicInstance().nmpClientMode;
		// The property counts only when it is exactly "true". Client mode forces the flag on
		// whatever the property says.
		boolean professionalVersion = System.getProperty("nmpProfessionalVersion", "false").equals("true") | clientMode; // professionalVersion is implied true in case of Client mode

		boolean networkAdministrationPerspective = perspectiveId.equals("brivano.perspective.networkElementManager");
		boolean userAdministrationPerspective = perspectiveId.equals("brivano.perspective.userManagement");
		boolean smartOfficeMode = perspectiveId.equals("brivano.perspective.smartOfficeAdministration");
		boolean smartOfficeAdministration = perspectiveId.equals("brivano.perspective.smartOfficeAdministration");
		// Standalone uses -1 so that no rights-based switch tags can be added.
		int userRights = clientMode ? ClientLoginManager.getInstance().getRights() : -1;
		
		List<String> tags = new ArrayList<>();
		// Client mode always carries clientMode and professionalVersion. Perspective-switch
		// permissions are then added by release and rights.
		if(clientMode) {
			tags.add("clientMode");
			tags.add("professionalVersion");
			
			if(ReleaseInfo.getReleaseInfo().isSBM()) {
				tags.add("smartBuildingManager");
				// On SBM, rights 7 unlock all three switch tags, rights 4 or 6 unlock smart office
				// and user access, and rights 5 unlock none.
				if(userRights == 7) {
					tags.add("allowNetworkAdministrationPerspectiveSwitch");
					tags.add("allowSmartOfficePerspectiveSwitch");
					tags.add("allowUserAccessPerspectiveSwitch");
				} else if(userRights == 4 || userRights == 6) {
					tags.add("allowSmartOfficePerspectiveSwitch");
					tags.add("allowUserAccessPerspectiveSwitch");
				}
			}
			// Rights 0 may switch between network administration and user access from either of
			// those perspectives. A tag can be added twice, which does not affect the contains
			// test below.
			if(networkAdministrationPerspective) {
				tags.add("networkAdministration");
				if(userRights == 0) {
					tags.add("allowNetworkAdministrationPerspectiveSwitch");
					tags.add("allowUserAccessPerspectiveSwitch");
				}
			} else if(userAdministrationPerspective) {
				if(userRights == 0) {
					tags.add("allowNetworkAdministrationPerspectiveSwitch");
					tags.add("allowUserAccessPerspectiveSwitch");
				}
			} else if (smartOfficeMode && smartOfficeAdministration) {
				tags.add("smartOfficeAdministration");
			}
			
			// The user management perspective never gets controlPerspective, so items tagged with
			// it are hidden there.
			if(smartOfficeMode || networkAdministrationPerspective) {
				tags.add("controlPerspective");
			}
			
		} else {
			// Standalone always behaves as the network administration perspective, whatever id was
			// passed in.
			tags.add("standaloneMode");
			tags.add("networkAdministration");
			tags.add("controlPerspective");
			if(professionalVersion) {
				tags.add("professionalVersion");
			}
		}
		
		// The comparison is exact and case-sensitive against the branding value.
		if(Versionization.getBrandingData("company").equals("SELVEVIO")) {
				tags.add("selvevioBrandOnly");
			}
		
		if(Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			tags.add("productionMode");
		}
		
		// hide all menus except the main menu
		List<MMenu> listMenus = eModelService.findElements(mApplication, null, MMenu.class, Collections.emptyList(), EModelService.IN_MAIN_MENU);
		for (MMenu mMenu : listMenus) {
			
			if(!mMenu.getElementId().equals("main_menu")) {
				mMenu.setVisible(false);
			}
		}
		
		// get Menu Items and set visibility according to defined tags and parents
		List<MMenuItem> listMenuItems = eModelService.findElements(mApplication, null, MMenuItem.class, Collections.emptyList(), EModelService.IN_MAIN_MENU);
		for (MMenuItem mMenuItem : listMenuItems) {
			
			// An item with no tags skips the loop and stays visible. For example, an item tagged
			// clientMode and networkAdministration is hidden in standalone because clientMode is
			// missing from the list.
			List<String> menuItemTags = mMenuItem.getTags();
			
			// visible only if every tag of the item is among the defined tags
			boolean visible = true;
			for (String menuItemTag : menuItemTags) {
				visible &= tags.contains(menuItemTag); 
			}
			mMenuItem.setVisible(visible);
		
			if(visible) {
				// Walks up from a visible item, showing each ancestor, until it reaches the
				// container with id main_menu. Every menu item is therefore expected to sit under
				// that root.
				MElementContainer<MUIElement> parent = mMenuItem.getParent();
				while (!parent.getElementId().equals("main_menu")) {
					parent.setVisible(visible);
					parent = parent.getParent();
				}
			}
			
		}
	}

	/**
	 * Shows only the toolbar that belongs to the given perspective and sets the visibility of its
	 * items. It ends by re-applying the icon size and toolbar side chosen in the menus.
	 */
	private void setToolBar(String perspectiveId) {
		boolean clientMode = ApplicationLogic.getApplicationLogicInstance().nmpClientMode;
		boolean professionalVersion = System.getProperty("nmpProfessionalVersion", "false").equals("true") | clientMode; // professionalVersion is implied true in case of Client mode

		boolean networkAdministrationMode = perspectiveId.equals("brivano.perspective.networkElementManager");
		boolean userAdministrationMode = perspectiveId.equals("brivano.perspective.userManagement");
		boolean smartOfficeAdministration = perspectiveId.equals("brivano.perspective.smartOfficeAdministration");
		int userRights = clientMode ? ClientLoginManager.getInstance().getRights() : -1;
		
		// The network toolbar is visible and rendered only in the network element perspective. Its
		// inventory, search and scheduler items are rendered only for the professional version.
		MUIElement netAdminToolBar = eModelService.find("brivano.toolbar.netAdminPerspective", mWindow);
		if(netAdminToolBar != null) {
			netAdminToolBar.setVisible(networkAdministrationMode);
			netAdminToolBar.setToBeRendered(networkAdministrationMode);
			
			String toolbarItemIds[] = 
			{
			"brivano.handledtoolitem.inventory", 
			"brivano.handledtoolitem.search",
			"brivano.handledtoolitem.scheduler"
			};
			for (String id : toolbarItemIds) {
				List<MToolItem> listToolItems = eModelService.findElements(mApplication, id, MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
				// An item is changed only when exactly one model element has the id. A missing or
				// duplicated id leaves it untouched.
				if (listToolItems != null && listToolItems.size() == 1 ) {
					listToolItems.get(0).setToBeRendered(professionalVersion);
					listToolItems.get(0).setVisible(professionalVersion);
				}
			}
		}
		
		MUIElement smartOfficeToolBar = eModelService.find("brivano.toolbar.smartOfficePerspective", mWindow);
		if(smartOfficeToolBar != null) {
			// Worked cases: rights 6 or 7 in the smart office perspective always allow
			// configuration. Rights 4 or 5 allow it only when the login manager reports no
			// sysadmin-only lock. Any other perspective gives false.
			boolean configAllowed = smartOfficeAdministration && // Not to show it for notSmartOfficePerspective
					( (userRights == 6 || userRights == 7) ||
							!ClientLoginManager.getInstance().isOnlySmartOfficeSysadminCanUnlockSbmConfig()); // otherwise only if the configuration is not locked
			smartOfficeToolBar.setVisible(smartOfficeAdministration);
			smartOfficeToolBar.setToBeRendered(smartOfficeAdministration);
			
			// The config locker and building configuration items follow configAllowed. The other
			// smart office items follow the perspective alone.
			List<MToolItem> listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.configLocker", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(configAllowed);
				listToolItems.get(0).setVisible(configAllowed);
			}
			
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.bimImport", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
				((HandledToolItemImpl)listToolItems.get(0)).setEnabled(false);
			}
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.bimExport", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
			}
			
			listToolItems = eModelService.findElements(mApplication, "brivano.toolbarseparator.smartOffice.1", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
			}
			
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.pollSelectedNode", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
			}
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.forcepollsingle", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
			}
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.pollAllNodes", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				// Poll all nodes is never rendered, in any perspective.
				listToolItems.get(0).setToBeRendered(false);
				listToolItems.get(0).setVisible(false);
			}			
			listToolItems = eModelService.findElements(mApplication, "brivano.toolbarseparator.smartOffice.2", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(smartOfficeAdministration);
				listToolItems.get(0).setVisible(smartOfficeAdministration);
			}
			
			listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.buildingConfiguration", MToolItem.class, Collections.emptyList(), EModelService.IN_TRIM);
			if (listToolItems != null && listToolItems.size() == 1 ) {
				listToolItems.get(0).setToBeRendered(configAllowed);
				listToolItems.get(0).setVisible(configAllowed);
			}
		}
		
		// The user management toolbar is shown and rendered only in that perspective.
		MUIElement usrMgntToolBar = eModelService.find("brivano.toolbar.userManagementPerspective", mWindow);
		if(usrMgntToolBar != null) {
			usrMgntToolBar.setVisible(userAdministrationMode);
			usrMgntToolBar.setToBeRendered(userAdministrationMode);
		}
		
		// The size comes from the check state of the icon-size menu, so the user's choice is
		// applied again after each perspective change.
		changeToolBarIconSize(iconSizeSelected());
		
		// A SideValue name is lowercased to match the ids changeToolBarPosition expects. For
		// example, LEFT becomes "left". RIGHT becomes "right", which matches no branch there, so
		// the side is kept.
		changeToolBarPosition(toolbarPositionSelected().getName().toLowerCase());
		
		
	}
	
	/**
	 * Swaps the 16x16 and 32x32 segments in the icon URIs of the active perspective's toolbar, and
	 * then tells the tm object the new pixel size. It expects an active perspective in the window.
	 */
	public void changeToolBarIconSize(String sizeId) {
		
		
		String activePerspective = (eModelService.getActivePerspective(mWindow) != null) ? eModelService.getActivePerspective(mWindow).getElementId() : null;
		
		String toolBarId = null;
		if(activePerspective.equals("brivano.perspective.networkElementManager")) {
			toolBarId = "brivano.toolbar.netAdminPerspective";
		} else if(activePerspective.equals("brivano.perspective.smartOfficeAdministration")) {
			toolBarId = "brivano.toolbar.smartOfficePerspective";
		} else if(activePerspective.equals("brivano.perspective.userManagement")) {
			// The user management perspective rewrites the icons of the network element toolbar.
			toolBarId = "brivano.toolbar.netAdminPerspective";
		}
		
		if(toolBarId != null ) {
			List<MToolBar> list = eModelService.findElements(mWindow, toolBarId, MToolBar.class, null);	
			if (list != null && list.size() == 1 ) {
				
				 // The toolbar is hidden and unrendered while its items change, then given back
				 // its saved flags. This makes the renderer rebuild it with the new icon URIs.
				 boolean isVisible = list.get(0).isVisible();
				 boolean isToBeRendered = list.get(0).isToBeRendered();
				 
				 list.get(0).setVisible(false);
				 list.get(0).setToBeRendered(false);
				
				List<MToolBarElement> items = list.get(0).getChildren();
				for (MToolBarElement mToolBarElement : items) {
					
					if(mToolBarElement instanceof HandledToolItemImpl) {
						// Example: a URI containing /32x32/ with size "16x16" becomes /16x16/ at
						// the first match only. A URI with neither segment is left unchanged. Only
						// HandledToolItemImpl children are touched, so separators are skipped.
						String iconURI = ((HandledToolItemImpl) mToolBarElement).getIconURI();
						
						if(sizeId.equals("16x16")) {
							((HandledToolItemImpl) mToolBarElement).setIconURI( iconURI.replaceFirst("32x32","16x16"));
						} else 
							if(sizeId.equals("32x32")) {
								((HandledToolItemImpl) mToolBarElement).setIconURI( iconURI.replaceFirst("16x16","32x32"));
						}
					}
				}
				list.get(0).setVisible(isVisible);
				list.get(0).setToBeRendered(isToBeRendered);
			}
		}
		
		
        // Sizes other than "16x16" and "32x32" change neither the icon URIs nor the tm object. The
        // tm update is skipped when the main GUI instance or its tm is null.
        if (sizeId.equals("16x16")) {
            if (GuiApplicationMain.getGuiApplicationMainInstance() != null && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                GuiApplicationMain.getGuiApplicationMainInstance().tm.updateToolBarIcons(16);
            }
        } else if (sizeId.equals("32x32")) {
            if (GuiApplicationMain.getGuiApplicationMainInstance() != null && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                GuiApplicationMain.getGuiApplicationMainInstance().tm.updateToolBarIcons(32);
            }
        }
	}
	
    /**
     * Returns the size of the first checked item in the icon-size menu. It gives "16x16" when the
     * model service is missing, when the menu is missing or duplicated, or when neither item is
     * checked.
     */
    public String iconSizeSelected() {
        String iconSize = "16x16"; // Default state
        if (eModelService != null) {
            List<MMenu> listMenu = eModelService.findElements(mApplication, "brivano.menu.toolbariconsize", MMenu.class,
                    Collections.emptyList(), EModelService.IN_MAIN_MENU);
            if (listMenu != null && listMenu.size() == 1) {
                List<MMenuElement> list = listMenu.get(0).getChildren();
                for (MMenuElement mMenuElement : list) {
                    // The cast happens only after the id matches, so other children of the menu
                    // are never cast.
                    if (mMenuElement.getElementId().equals("brivano.handledmenuitem.toolbariconsize.16")
                            && ((HandledMenuItemImpl) mMenuElement).isSelected()) {
                        iconSize = "16x16";
                        break;
                    } else if (mMenuElement.getElementId().equals("brivano.handledmenuitem.toolbariconsize.32")
                            && ((HandledMenuItemImpl) mMenuElement).isSelected()) {
                        iconSize = "32x32";
                        break;
                    }
                }
            }
        }
        return iconSize;
    }
	
	/**
	 * Moves the single trim bar with id brivano.trimbar to the left, top or bottom. It hides and
	 * unrenders the bar first and then re-renders it so the new side takes effect. An unknown id,
	 * or the side it already has, still re-renders the bar but keeps its side.
	 */
	public void changeToolBarPosition(String positionId) {
		List<MTrimBar> list = eModelService.findElements(mWindow, "brivano.trimbar", MTrimBar.class, null);
		if (list != null && list.size() == 1 ) {
			list.get(0).setVisible(false);
			list.get(0).setToBeRendered(false);
			
			if(positionId.equals("left") && list.get(0).getSide() != SideValue.LEFT) {
				list.get(0).setSide(SideValue.LEFT);
				
			} else if(positionId.equals("top") && list.get(0).getSide() != SideValue.TOP) {
				list.get(0).setSide(SideValue.TOP);
			
			} else if (positionId.equals("bottom") && list.get(0).getSide() != SideValue.BOTTOM) {
				list.get(0).setSide(SideValue.BOTTOM);
			}
			
			// The bar is always made visible and rendered at the end, even if it was hidden before
			// the call.
			list.get(0).setVisible(true);
			list.get(0).setToBeRendered(true);
		}
	}
	
	/**
	 * Reads the trim bar's current side from the application's trim. It returns TOP when the model
	 * service is missing or the trim bar is not found exactly once.
	 */
	public SideValue toolbarPositionSelected() {
		SideValue side = SideValue.TOP; // Default state
		if (eModelService != null) {
			List<MTrimBar> listTrimBar = eModelService.findElements(mApplication, "brivano.trimbar", MTrimBar.class, Collections.emptyList(), EModelService.IN_TRIM);	
			if (listTrimBar != null && listTrimBar.size() == 1 ) {
				side = listTrimBar.get(0).getSide();
			}
		} 
		return side;
	}
	
}
