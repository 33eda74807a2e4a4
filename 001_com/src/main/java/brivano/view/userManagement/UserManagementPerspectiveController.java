/*
 * Lazily creates one shared controller for the user-management perspective. It shows or hides the
 * network-access and building-access parts based on the application's current mode or the login
 * rights value. It holds one SharedSelector for the perspective and sets the icon and tooltip of
 * the lock tool item. The part service, model service and window it uses are not declared here and
 * come from PerspectiveController.
 */
package brivano.view.userManagement;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.userAccess.model.SharedSelector;
import com.selvevio.userAccess.view.BuildingAccess;
import com.selvevio.userAccess.view.NetworkAccess;

import java.util.Collections;
import java.util.List;

import brivano.NmpV2GuiController;
import brivano.view.PerspectiveController;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledToolItemImpl;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

import resources.Localization;

public class UserManagementPerspectiveController extends PerspectiveController {

	/***********************************************************************************************************************/
	/************************************ @SINGLETON *****************************************************/
	/***********************************************************************************************************************/

	private UserManagementPerspectiveController() {

	}

	/**
	 * Stays null until the first call to the getter below.
	 */
	private static UserManagementPerspectiveController userManagementPerspectiveController = null;

	public static UserManagementPerspectiveController getUserManagementPerspectiveController() {

		// The instance is built on the first call only, so every later caller gets the same object
		// and the same sharedSelector.
		if (userManagementPerspectiveController == null) {
			userManagementPerspectiveController = new UserManagementPerspectiveController();
		}
		return userManagementPerspectiveController;
	}

	/***********************************************************************************************************************/

	/************************************ @USER_MANAGEMENT_PERSPECTIVE_CONSTANTS ********************************************************************/

	/**
	 * @PerspectiveId
	 */
	public static final String perspectiveId_userManagement = "brivano.perspective" + ".userManagement";

	/***********************************************************************************************************************/

	/************************************ @SHARED_SELECTOR **************************************************************************/

	private final SharedSelector sharedSelector = new SharedSelector();

	/**
	 * @UserManagementPerspectiveController.sharedSelector
	 */
	public final SharedSelector getSharedSelector() {
		// The field is final and created with the single instance, so all callers share one
		// selector.
		return sharedSelector;
	}

	/***********************************************************************************************************************/

	@Override
	public void updatePerspectiveParts() {

		// When no part service is available the method returns without touching any part.
		EPartService ePartService = getEPartService();

		if (ePartService != null) {

			MPart part = ePartService.findPart(NetworkAccess.partId);

			if (part != null) {

				// The network-access part is shown in NETMGNT mode or when the rights value equals
				// 7. Otherwise both the render flag and the visible flag are cleared, so the part
				// is removed from the layout rather than only hidden.
				if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == ApplicationLogic.NmpMode.NETMGNT
						|| ClientLoginManager.getInstance().getRights() == 7) {
					part.setToBeRendered(true);
					part.setVisible(true);
				} else {
					part.setToBeRendered(false);
					part.setVisible(false);
				}
			}

			// The same variable is reused for the building-access part, which follows the same
			// rule with SMARTOFFICE. For example, in SMARTOFFICE mode with rights 3, the network
			// part is hidden and the building part is shown.
			part = ePartService.findPart(BuildingAccess.partId);

			if (part != null) {

				if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == ApplicationLogic.NmpMode.SMARTOFFICE
						|| ClientLoginManager.getInstance().getRights() == 7) {
					part.setToBeRendered(true);
					part.setVisible(true);
				} else {
					part.setToBeRendered(false);
					part.setVisible(false);
				}
			}
		}
	}

	/***********************************************************************************************************************/

	/******************************************* @UPDATE_GUI_ITEMS *****************************************************************************************************/

	public void updateDeviceListLockGuiItems(boolean isLocked) {

		// @Lock-Icon-ToolItem

		List<MToolItem> listToolItems = eModelService.findElements(mWindow,
				"brivano" + ".handledtoolitem" + ".userMgntConfigLocker", MToolItem.class, Collections.emptyList(), 16);

		// The item is changed only when the search returns exactly one element; otherwise it stays
		// as it is. If isLocked is false it gets lock.png and tooltip _10, and if true it gets
		// lock_open.png and tooltip _11, using the currently selected icon-size folder.
		if (listToolItems != null && listToolItems.size() == 1) {

			((HandledToolItemImpl) listToolItems.get(0)).setIconURI("platform" + ":/plugin/BrivaNo/icons/"
					+ "o_collection_office/" + NmpV2GuiController.getNmpV2GuiController().iconSizeSelected() + "/"
					+ (!isLocked ? "lock.png" : "lock_open.png"));

			((HandledToolItemImpl) listToolItems.get(0)).setTooltip(!isLocked ? Localization.LockUnlockDeviceListHandler_10
					: Localization.LockUnlockDeviceListHandler_11);
		}
	}
}
