/*
 * Shows a modal SWT dialog that creates or edits one group, either a SmartAdminGroup (TENANT mode)
 * or a SmartUserGroup (SOGROUP mode), with a name and a set of SmartOfficeNodes. displayWindow
 * rejects bad mode and group combinations, then prepareData splits the nodes from getListForRooms
 * into selectedNodes and freeNodes. It builds two filtered tree viewers over the model root, with
 * arrow buttons between them that move nodes from one list to the other. When the shell closes,
 * the saveObject flag set by Add/Save (after checkFieldsData passes) decides between writing the
 * group through its controller and returning null.
 */
package com.selvevio.userAccess.view.window;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.controller.UsersController.ActivityDefinitions;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.gui.ImageCache;
import com.selvevio.gui.MsgBox;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeStructureController;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.userAccess.control.SmartAdminGroupController;
import com.selvevio.userAccess.control.SmartUserGroupController;
import com.selvevio.userAccess.control.treeHelpers.SOStructureLabelProvider;
import com.selvevio.userAccess.control.treeHelpers.SOTreeTempSelectedFilter;
import com.selvevio.userAccess.control.treeHelpers.SmartOfficeTreeSimpleContentProvider;
import com.selvevio.userAccess.view.composite.BuildingAccessCmp.GROUP_MODE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import resources.Localization;

public final class BuildingGroupWindow {

	private Shell shell;
	private Mode windowMode;
	private GROUP_MODE grpMode;
	/**
	 * Holds the group passed in for EDIT or null for ADD; checkFieldsData may create it, and
	 * shellClosed sets it back to null on cancel, so after the event loop it is the value
	 * displayWindow returns.
	 */
	private Object group;

	private Text txtName;
	private Label lblError;
	private Button btnAdd;
	private Button btnCancel;
	private Button btnSave;
	private Button associateNodes, dissociateNodes;

	/**
	 * Set only by the Add or Save listener after validation succeeds; shellClosed reads it to
	 * choose between saving and discarding.
	 */
	protected boolean saveObject = false;
	/**
	 * Nodes shown in the left tree as belonging to the group; setNodes also consumes this list
	 * during save.
	 */
	private List<SmartOfficeNode> selectedNodes;
	private List<SmartOfficeNode> freeNodes;

	private TreeViewer treeViewerTemp;
	private TreeViewer treeViewerFree;

	private SOTreeTempSelectedFilter treeSelelectedFilter;
	private SOTreeTempSelectedFilter treeFreeFilter;

	@SuppressWarnings("unused")
	private BuildingGroupWindow() {

	}

	public BuildingGroupWindow(Mode windowMode, GROUP_MODE grpMode, Object group) {
		this.windowMode = windowMode;
		this.grpMode = grpMode;
		this.group = group;
	}

	/**
	 * Blocks in its own event loop and returns only after the shell is disposed, giving the saved
	 * group or null.
	 */
	public Object displayWindow(Shell parent) {

		// Rejects VIEW or null mode, ADD with an existing group, and EDIT with anything other than
		// one of the two group types.
		if ((windowMode == null || windowMode == Mode.VIEW) || (windowMode == Mode.ADD && this.group != null) || (windowMode == Mode.EDIT && (group instanceof SmartAdminGroup
				|| group instanceof SmartUserGroup) == false)) {
			MsgBox.displayBox(parent, 1, Localization.GroupPanel_0, Localization.GroupPanel_1);
			return null;
		}

		this.shell = new Shell(parent, SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout(3, false));
		shell.setImage(parent.getImage());

		// prepareData must run before the trees are created, because it builds the two filters
		// that createTreeTemp and createTreeFree attach.
		prepareData();
		createPanels(shell);

		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		Composite cmpTree = new Composite(shell, SWT.NONE);
		cmpTree.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		gd.heightHint = 450;
		gd.widthHint = 850;
		cmpTree.setLayoutData(gd);

		createTreeTemp(cmpTree);
		createButtonAssDis(cmpTree);
		createTreeFree(cmpTree);
		createWindowButtons(shell);
		setData();
		setListeners();

		shell.pack();
		shell.open();

		// Keep the shell from shrinking below its packed size

		final Rectangle minRect = shell.getBounds();
		// Width and height are clamped separately, so a drag that shrinks only the height below
		// the packed size restores the height and leaves the width as dragged.
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle rect = shell.getBounds();
				if (rect.width < minRect.width) {
					shell.setBounds(rect.x, rect.y, minRect.width, rect.height);
				}
				if (rect.height < minRect.height) {
					shell.setBounds(rect.x, rect.y, rect.width, minRect.height);
				}
			}
		});

		// The dialog is application modal, so the caller's code waits here until the shell is
		// closed by Cancel, the close box or a successful Add/Save.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}

		return group;

	}

	// //////////DATA INITIALISATION////////////////
	private void setData() {
		// Rights only choose the title wording: holders of SO_ADMIN get one localized title, all
		// others get the other.
		int rightsValue = ClientLoginManager.getInstance().getRights();
		// A null group only reaches here in ADD mode, so the name field stays empty.
		if (this.group == null) {
			shell.setText(UsersController.isActivityPermitted(rightsValue, ActivityDefinitions.SO_ADMIN) ? Localization.GroupPanel_11 : Localization.GroupPanel_12);
			return;
		}
		// The cast relies on grpMode matching the type of the group passed in EDIT mode.
		if (this.grpMode == GROUP_MODE.TENANT) {
			String groupName = ((SmartAdminGroup) this.group).getName();
			shell.setText(UsersController.isActivityPermitted(rightsValue, ActivityDefinitions.SO_ADMIN) ? Localization.GroupPanel_13 + " (" + groupName + ")" : Localization.GroupPanel_14
					+ " (" + groupName + ")");

			txtName.setText(groupName);
		} else if (this.grpMode == GROUP_MODE.SOGROUP) {
			String groupName = ((SmartUserGroup) this.group).getName();
			shell.setText(UsersController.isActivityPermitted(rightsValue, ActivityDefinitions.SO_ADMIN) ? Localization.GroupPanel_17 + " (" + groupName + ")" : Localization.GroupPanel_18
					+ " (" + groupName + ")");

			txtName.setText(groupName);
		}

	}

	/**
	 * Starts with every collected node in freeNodes and, in EDIT mode, copies the group's nodes
	 * into selectedNodes.
	 */
	private void prepareData() {
		selectedNodes = new ArrayList<>();
		freeNodes = new ArrayList<>();

		SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();

		LinkedList<SmartOfficeNode> listOfRooms = new LinkedList<>();
		SmartOfficeStructureController.getListForRooms(input, listOfRooms, grpMode);
		freeNodes.addAll(listOfRooms);

		treeSelelectedFilter = new SOTreeTempSelectedFilter(selectedNodes);
		treeFreeFilter = new SOTreeTempSelectedFilter(freeNodes);

		// For both ADD modes nothing is selected yet, so every node stays free and the removal
		// loop below is skipped.
		if (grpMode == GROUP_MODE.SOGROUP && windowMode == Mode.ADD) {
			return;
		} else if (grpMode == GROUP_MODE.SOGROUP && windowMode == Mode.EDIT) {
			SmartUserGroup suGroup = (SmartUserGroup) this.group;
			selectedNodes.addAll(suGroup.getSmartOfficeNodes());
		} else if (grpMode == GROUP_MODE.TENANT && windowMode == Mode.ADD) {
			return;
		} else if (grpMode == GROUP_MODE.TENANT && windowMode == Mode.EDIT) {
			SmartAdminGroup saGroup = (SmartAdminGroup) this.group;
			selectedNodes.addAll(saGroup.getSmartOfficeNodes());
		}

		// Removes each selected node from the free list by equality; for example, free [A,B,C]
		// with selected [B] leaves free [A,C]. A group node missing from the collected list gives
		// index -1 and is ignored.
		for (SmartOfficeNode s : selectedNodes) {
			int index = freeNodes.indexOf(s);
			if (index != -1)
				freeNodes.remove(index);
		}

	}

	// ///////////////////////////PANEL
	// INITIALISATION///////////////////////////////

	private void createButtonAssDis(Composite cmpTree) {
		Composite cmp = new Composite(cmpTree, SWT.NONE);
		// The middle column of the tree composite's three-column grid, between the selected tree
		// and the free tree.
		cmp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true));
		cmp.setLayout(new GridLayout(1, false));

		associateNodes = new Button(cmp, SWT.PUSH);
		associateNodes.setImage(ImageCache.getImageCache().getImage("navigate_left.png", 24));
		associateNodes.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Both arrows start disabled and are enabled by the selection listener of the tree they
		// act on.
		associateNodes.setEnabled(false);
		associateNodes.setToolTipText("Associate selected node to group");

		dissociateNodes = new Button(cmp, SWT.PUSH);
		dissociateNodes.setImage(ImageCache.getImageCache().getImage("navigate_right.png", 24));
		dissociateNodes.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		dissociateNodes.setEnabled(false);
		dissociateNodes.setToolTipText("Dissociate selected node");

		associateNodes.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element is used; anything that is not a SmartOfficeNode
				// is ignored.
				Object selected = treeViewerFree.getStructuredSelection().getFirstElement();
				if (!(selected instanceof SmartOfficeNode))
					return;
				// Moves every free node for which isParent(s, selected) is true, so one click can
				// move several nodes. The iterator's remove keeps the loop valid while the list
				// shrinks.
				for (Iterator<SmartOfficeNode> i = freeNodes.iterator(); i.hasNext();) {
					SmartOfficeNode s = i.next();
					if (SmartOfficeStructureController.isParent(s, (SmartOfficeNode) selected)) {
						selectedNodes.add(s);
						i.remove();
					}
				}

				refreshTrees();
			}
		});

		dissociateNodes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selected = treeViewerTemp.getStructuredSelection().getFirstElement();
				if (!(selected instanceof SmartOfficeNode))
					return;

				// Mirror of the associate loop, moving matching nodes from the selected list back
				// to the free list.
				for (Iterator<SmartOfficeNode> i = selectedNodes.iterator(); i.hasNext();) {
					SmartOfficeNode s = i.next();
					if (SmartOfficeStructureController.isParent(s, (SmartOfficeNode) selected)) {
						freeNodes.add(s);
						i.remove();
					}
				}
				refreshTrees();
			}
		});
	}

	/**
	 * Refresh makes both viewers apply their filters to the changed lists again, and the full
	 * expansion keeps moved nodes visible.
	 */
	private void refreshTrees() {
		treeViewerTemp.refresh();
		treeViewerFree.refresh();
		treeViewerFree.expandAll();
		treeViewerTemp.expandAll();

	}

	private void createPanels(Composite cmp) {

		Label lblName = new Label(cmp, SWT.NONE);
		lblName.setText(Localization.GroupPanel_2 + ": ");
		// The label spans two of the shell's three grid columns so the text field lands in the
		// third.
		lblName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		txtName = new Text(cmp, SWT.BORDER);
		txtName.setTextLimit(250);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		SwtHelper.setTextData(txtName, SwtHelper.FieldType.STRING, Localization.GroupPanel_4, null);

	}

	private void createTreeTemp(Composite cmp) {

		// Shows the group's nodes: the same model root as the free tree, narrowed by the filter
		// built on selectedNodes.
		treeViewerTemp = new TreeViewer(cmp, SWT.BORDER | SWT.FULL_SELECTION);
		treeViewerTemp.setContentProvider(new SmartOfficeTreeSimpleContentProvider());
		treeViewerTemp.setLabelProvider(new SOStructureLabelProvider());
		// Hash lookup lets the viewer locate tree items for elements by hash during refresh
		// instead of by a linear search.
		treeViewerTemp.setUseHashlookup(true);
		SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		treeViewerTemp.setInput(input);
		treeViewerTemp.addFilter(treeSelelectedFilter);
		treeViewerTemp.expandAll();

		Tree tree = (Tree) treeViewerTemp.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 450;
		gd.widthHint = 320;
		tree.setLayoutData(gd);

		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dissociateNodes.setEnabled(e.item != null);
			}
		});

	}

	private void createTreeFree(Composite cmp) {

		treeViewerFree = new TreeViewer(cmp, SWT.BORDER | SWT.FULL_SELECTION);
		treeViewerFree.setContentProvider(new SmartOfficeTreeSimpleContentProvider());
		treeViewerFree.setLabelProvider(new SOStructureLabelProvider());
		treeViewerFree.setUseHashlookup(true);
		SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		treeViewerFree.setInput(input);
		treeViewerFree.addFilter(treeFreeFilter);
		treeViewerFree.expandAll();

		Tree tree = (Tree) treeViewerFree.getControl();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				associateNodes.setEnabled(e.item != null);
			}
		});

	}

	/**
	 * Fills one grid row: a separator across all three columns, the error label over two, and the
	 * button composite in the last.
	 */
	private void createWindowButtons(Composite cmp) {
		// Main Buttons

		new Label(cmp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		// ERROR /SUCCESS MSG
		lblError = new Label(cmp, SWT.NONE);
		lblError.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		lblError.setBackground(cmp.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		lblError.setForeground(cmp.getDisplay().getSystemColor(SWT.COLOR_RED));

		// Composite for Save /Cancel Buttons
		Composite compositeButtons = new Composite(cmp, SWT.PUSH);
		compositeButtons.setLayout(new FillLayout());
		compositeButtons.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 1, 1));

		// Only the button for the current mode is created, so btnAdd or btnSave stays null;
		// setListeners repeats the same mode checks before touching them.
		if (windowMode == Mode.ADD) {
			// Add Button
			btnAdd = new Button(compositeButtons, SWT.PUSH);
			btnAdd.setText(Localization.GroupPanel_5);
			btnAdd.setImage(ImageCache.getImageCache().getImage("cube_grey_add.png", 16));
		}
		if (windowMode == Mode.EDIT) {
			// Save Button
			btnSave = new Button(compositeButtons, SWT.PUSH);
			btnSave.setText(Localization.GroupPanel_7);
			btnSave.setImage(ImageCache.getImageCache().getImage("floppy_disk.png", 16));

		}
		// Cancel Button
		btnCancel = new Button(compositeButtons, SWT.PUSH);
		btnCancel.setText(Localization.GroupPanel_9);
		btnCancel.setImage(ImageCache.getImageCache().getImage("exit.png", 16));
	}

	// //////////////////// LISTENER
	// INITIALISATION////////////////////////////////////////////

	private void setListeners() {
		// Runs for every way of closing, including Cancel and the window's close box, before the
		// shell is disposed, so the returned group is settled before the event loop ends.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (saveObject == false) {
					// Discards the result even in EDIT mode: the caller receives null although the
					// passed group object keeps whatever it held before.
					group = null;
				} else {
					saveObject();
				}
			}
		});

		if (windowMode == Mode.ADD) {
			btnAdd.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// checkFieldsData may create the new group object as a side effect, and the
					// flag is set only after it passes, so closing then triggers saveObject.
					if (checkFieldsData()) {
						saveObject = true;
						shell.close();
					}
				}
			});
		}

		if (windowMode == Mode.EDIT) {
			btnSave.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (checkFieldsData()) {
						saveObject = true;
						shell.close();
					}

				}
			});

		}
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}

	// Writes name and nodes into the group and stores it
	private void saveObject() {
		// The name comes from the cleaned value that checkFieldsData stored as widget data, not
		// the raw text field. setNodes runs before add or update so the controller receives the
		// final node list.
		if (grpMode == GROUP_MODE.TENANT) {
			SmartAdminGroup saGroup = (SmartAdminGroup) this.group;
			saGroup.setName((String) txtName.getData(Localization.GroupPanel_21));

			setNodes(selectedNodes, saGroup.getSmartOfficeNodes());

			if (windowMode == Mode.ADD) {
				SmartAdminGroupController.addGroup(saGroup);
			} else if (windowMode == Mode.EDIT) {
				SmartAdminGroupController.updateGroup(saGroup);
			}
		} else if (grpMode == GROUP_MODE.SOGROUP) {
			SmartUserGroup suGroup = (SmartUserGroup) this.group;
			suGroup.setName((String) txtName.getData(Localization.GroupPanel_22));

			setNodes(selectedNodes, suGroup.getSmartOfficeNodes());

			if (windowMode == Mode.ADD) {

				SmartUserGroupController.addGroup(suGroup);
			} else if (windowMode == Mode.EDIT) {
				SmartUserGroupController.updateGroup(suGroup);
			}
		}

	}

	// Syncs the group's current nodes with the selection; removed nodes lose their group links
	private void setNodes(List<SmartOfficeNode> selected, List<SmartOfficeNode> currentNodes) {

		for (Iterator<SmartOfficeNode> i = currentNodes.iterator(); i.hasNext();) {
			SmartOfficeNode s = i.next();
			int index = selected.indexOf(s);
			if (index != -1) {
				selected.remove(index);
				continue;
			}

			// In SOGROUP mode a removed node loses only its link to this group; in TENANT mode it
			// loses all of its user group and admin group links.
			if (this.grpMode == GROUP_MODE.SOGROUP) {
				SmartUserGroup suGroup = (SmartUserGroup) this.group;
				s.getSmartUserGroups().remove(suGroup);
			} else if (this.grpMode == GROUP_MODE.TENANT) {
				s.getSmartUserGroups().clear();
				s.getSmartAdminGroups().clear();
			}

			i.remove();

		}

		// By now selected holds only nodes the group did not have, and each one is linked back to
		// the group before being appended.
		selected.forEach(node -> {
			if (this.grpMode == GROUP_MODE.SOGROUP) {
				SmartUserGroup suGroup = (SmartUserGroup) this.group;
				if (node.getSmartUserGroups().contains(suGroup) == false) {
					node.getSmartUserGroups().add(suGroup);
				}
			} else if (this.grpMode == GROUP_MODE.TENANT) {
				SmartAdminGroup saGroup = (SmartAdminGroup) this.group;
				// A node gets this admin group only when it has no admin group yet, so a node
				// already linked elsewhere is appended to the group but keeps its existing admin
				// link.
				if (node.getSmartAdminGroups().isEmpty()) {
					node.getSmartAdminGroups().add(saGroup);
				}
			}
		});
		currentNodes.addAll(selected);

	}

	/**
	 * Checks run in order: field warning, at least one node, then the duplicate-name lookup. The
	 * first failure writes its message to the error label and returns false.
	 */
	private boolean checkFieldsData() {

		String warnMsg = SwtHelper.verifyAndGetWarnString(txtName);

		if (warnMsg != null) {
			setErrorMessage(warnMsg);
			return false;
		}

		if (selectedNodes.isEmpty()) {
			setErrorMessage("Nodes cannot be empty");
			return false;
		}

		// In ADD mode the group object is created here, before the name check, and is reused if a
		// later attempt is made after a failure.
		if (this.group == null) {

			group = (grpMode == GROUP_MODE.SOGROUP ? new SmartUserGroup() : new SmartAdminGroup());
		}
		// The cleaned name is saved as widget data so that saveObject writes the same string that
		// was checked for duplicates.
		String groupName = AdditionalFunctions.remoweMySQLSpecialCharacters(txtName.getText());
		txtName.setData(Localization.GroupPanel_23, groupName);
		if (this.grpMode == GROUP_MODE.TENANT) {
			// The lookup is skipped when the name is unchanged, so saving an edited group without
			// renaming does not match itself as a duplicate.
			if (((SmartAdminGroup) group).getName().equals(groupName) == false) {
				if (SmartAdminGroupController.thatGroupNameExist(groupName)) {
					setErrorMessage(Localization.GroupPanel_24);
					return false;
				}
			}
		} else if (this.grpMode == GROUP_MODE.SOGROUP) {
			if (((SmartUserGroup) group).getName().equals(groupName) == false) {
				if (SmartUserGroupController.thatGroupNameExist(groupName)) {
					setErrorMessage(Localization.GroupPanel_25);
					return false;
				}
			}

		}
		return true;

	}

	private void setErrorMessage(String errorMsg) {
		lblError.setText(errorMsg);
		// Packing resizes the label to fit the new message.
		lblError.pack();
	}
}
