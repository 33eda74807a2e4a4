/*
 * Shows a tree of building access groups below a row of five buttons and keeps the perspective's
 * shared user selection in step with it. The constructor builds the buttons, then the tree, then
 * calls refresh, which sets the tenant list allowed by the logged-in user's rights as input. Each
 * button either opens a BuildingGroupWindow or calls SmartAccessTreeController, and then refreshes
 * the tree. Selecting a tree element sends the selected user, or null for any other element, to
 * the SharedSelector. GroupsContentProvider works out the children of each group and records which
 * parent it listed each child under.
 */
package com.selvevio.userAccess.view.composite;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.controller.UsersController.ActivityDefinitions;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.userAccess.control.SmartAccessTreeController;
import com.selvevio.userAccess.control.SmartAdminGroupController;
import com.selvevio.userAccess.control.SmartUserGroupController;
import com.selvevio.userAccess.model.SharedSelector;
import com.selvevio.userAccess.view.window.BuildingGroupWindow;

import java.util.ArrayList;
import java.util.List;

import brivano.view.userManagement.UserManagementPerspectiveController;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import resources.Localization;

/**
 * The building access tree: tenants (smart admin groups) with their members and their smart user
 * groups, and each user group with its members. Buttons add a tenant or a user group, edit or
 * remove the selected group, and remove the selected member from its group. Selecting a user makes
 * it the perspective's shared selection.
 */
public class BuildingAccessCmp extends Composite {

	/** Which kind of group a window or action works on: a tenant or a smart user group. */
	public enum GROUP_MODE {
		/**
		 * TENANT goes with SmartAdminGroup and SOGROUP with SmartUserGroup, which is how the edit
		 * and remove actions choose the mode.
		 */
		TENANT, SOGROUP
	}

	/**
	 * Fetched once when the composite is built; setting the user on it notifies every observer
	 * registered there.
	 */
	private final SharedSelector sharedSelector = UserManagementPerspectiveController.getUserManagementPerspectiveController()
			.getSharedSelector();
	private TreeViewer viewer;

	/**
	 * refresh comes last because it does nothing while viewer is still null; the buttons come
	 * before the tree so they sit above it in the one-column grid.
	 */
	public BuildingAccessCmp(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createButtons();
		createTree();
		refresh();
	}

	/**
	 * True when the rights permit either SUPER_ADMIN or SO_SYSADMIN.
	 */
	private boolean isSoSysadmin() {
		int rights = ClientLoginManager.getInstance().getRights();
		return UsersController.isActivityPermitted(rights, ActivityDefinitions.SUPER_ADMIN)
				|| UsersController.isActivityPermitted(rights, ActivityDefinitions.SO_SYSADMIN);
	}

	/** All tenants for the building system administrators, else only the logged-in user's tenant. */
	private List<SmartAdminGroup> getTenants() {
		if (isSoSysadmin()) {
			return SmartAdminGroupController.getGroupList();
		}
		List<SmartAdminGroup> own = new ArrayList<>();
		Users user = ClientLoginManager.getInstance().getUserObject();
		// A user without a tenant gets an empty list, so the tree shows nothing.
		if (user != null && user.getSmartAdminGroup() != null) {
			own.add(user.getSmartAdminGroup());
		}
		return own;
	}

	public void refresh() {
		// viewer is null before createTree and its control is disposed once the widget is gone; in
		// both cases refresh is skipped.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setInput(getTenants());
			// Expands the tree two levels down from the input, so tenants show their direct
			// children while deeper levels stay collapsed.
			viewer.expandToLevel(2);
		}
	}

	private void createButtons() {
		Composite buttons = new Composite(this, SWT.NONE);
		// Five columns put all five buttons on a single row.
		buttons.setLayout(new GridLayout(5, false));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Button addTenant = new Button(buttons, SWT.PUSH);
		addTenant.setText(Localization.BuildingAccessCmp_1);
		// Rights are checked once, when the button is created; later changes of rights do not
		// change it.
		addTenant.setEnabled(isSoSysadmin());
		addTenant.addListener(SWT.Selection, e -> {
			// The tree is reloaded only when displayWindow returns non-null.
			if (new BuildingGroupWindow(Mode.ADD, GROUP_MODE.TENANT, null).displayWindow(getShell()) != null)
				refresh();
		});

		Button addGroup = new Button(buttons, SWT.PUSH);
		addGroup.setText(Localization.BuildingAccessCmp_3);
		addGroup.addListener(SWT.Selection, e -> {
			if (new BuildingGroupWindow(Mode.ADD, GROUP_MODE.SOGROUP, null).displayWindow(getShell()) != null)
				refresh();
		});

		Button edit = new Button(buttons, SWT.PUSH);
		edit.setText(Localization.BuildingAccessCmp_4);
		edit.addListener(SWT.Selection, e -> {
			Object selected = getSelected();
			// A user or an empty selection yields no mode, so the edit button then does nothing.
			GROUP_MODE mode = selected instanceof SmartAdminGroup ? GROUP_MODE.TENANT
					: selected instanceof SmartUserGroup ? GROUP_MODE.SOGROUP : null;
			if (mode != null && new BuildingGroupWindow(Mode.EDIT, mode, selected).displayWindow(getShell()) != null)
				refresh();
		});

		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(Localization.BuildingAccessCmp_5);
		remove.addListener(SWT.Selection, e -> {
			Object selected = getSelected();
			if (selected instanceof SmartAdminGroup) {
				SmartAccessTreeController.removeSmartAdminGroup(getShell(), (SmartAdminGroup) selected);
			} else if (selected instanceof SmartUserGroup) {
				SmartAccessTreeController.removeSmartUserGroup(getShell(), (SmartUserGroup) selected);
			} else if (selected instanceof Users) {
				// A user can sit under a tenant and under a user group, so its group comes from
				// the selected tree path: selected under a user group, the parent segment is that
				// group and the mode is SOGROUP. Any parent that is not a tenant is treated as a
				// user group.
				Object group = ((ITreeSelection) viewer.getSelection()).getPaths()[0].getParentPath().getLastSegment();
				GROUP_MODE mode = group instanceof SmartAdminGroup ? GROUP_MODE.TENANT : GROUP_MODE.SOGROUP;
				SmartAccessTreeController.removeGroupMember(getShell(), group, (Users) selected, mode);
			}
			// Reloads after every click, including when the selection matched none of the three
			// kinds.
			refresh();
		});

		Button reload = new Button(buttons, SWT.PUSH);
		reload.setText(Localization.BuildingAccessCmp_6);
		reload.addListener(SWT.Selection, e -> refresh());
	}

	private Object getSelected() {
		// Null when nothing is selected.
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void createTree() {
		// SWT.SINGLE means at most one element is selected, so getFirstElement and getPaths()[0]
		// both refer to it.
		viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new GroupsContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof SmartAdminGroup)
					return ((SmartAdminGroup) element).getName();
				if (element instanceof SmartUserGroup)
					return ((SmartUserGroup) element).getName();
				if (element instanceof Users)
					return ((Users) element).getName() + " " + ((Users) element).getSurname() + " (" + ((Users) element).getLogin() + ")";
				return super.getText(element);
			}
		});
		viewer.addSelectionChangedListener(event -> {
			Object selected = getSelected();
			// Selecting a group or clearing the selection sets the shared user to null, and
			// observers are told then as well.
			sharedSelector.setSelectedUser(selected instanceof Users ? (Users) selected : null);
		});
	}

	/**
	 * Tenants, then per tenant its members and user groups, per user group its members. A member
	 * knows its group through the tree path of the selection.
	 */
	private static class GroupsContentProvider implements ITreeContentProvider {

		/**
		 * Keys are compared by reference, so a user object listed under two groups maps to
		 * whichever group's children were fetched last.
		 */
		private final java.util.Map<Object, Object> parents = new java.util.IdentityHashMap<>();

		@Override
		public Object[] getElements(Object inputElement) {
			// Only a List input gives top-level elements; any other input leaves the tree empty.
			return inputElement instanceof List ? ((List<?>) inputElement).toArray() : new Object[0];
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			List<Object> children = new ArrayList<>();
			if (parentElement instanceof SmartAdminGroup) {
				SmartAdminGroup tenant = (SmartAdminGroup) parentElement;
				// A tenant lists its members first, then the user groups found by the tenant's id.
				children.addAll(tenant.getUserMembers());
				children.addAll(SmartUserGroupController.getGroupBySAGroupId(tenant.getId()));
			} else if (parentElement instanceof SmartUserGroup) {
				children.addAll(((SmartUserGroup) parentElement).getUserMembers());
			}
			// Filled as children are fetched, so getParent knows only elements the viewer has
			// already expanded to.
			children.forEach(child -> parents.put(child, parentElement));
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return parents.get(element);
		}

		@Override
		public boolean hasChildren(Object element) {
			// Every group reports children even when empty, so it gets an expand arrow;
			// getChildren then returns an empty array.
			return element instanceof SmartAdminGroup || element instanceof SmartUserGroup;
		}
	}
}
