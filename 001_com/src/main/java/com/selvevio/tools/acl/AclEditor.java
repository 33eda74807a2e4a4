/*
 * Builds a modal SWT dialog for editing access-control views and for attaching them to users. The
 * constructor takes the user-to-view-names map and the name-to-AclView map from the device logic
 * tree. The dialog's edits go only into these two maps; the users table in the remote database is
 * only read. openAclEditor first builds one row per user through populateUsersData and
 * addUserEntry. It then builds the views panel: a form with a growing chain of group combos, and a
 * table filled by populateViewsData. The per-user combos and lists are kept in two fields, so
 * adding or deleting a view reaches every user row.
 */
package com.selvevio.tools.acl;

import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AclEditor {
	private DevicesLogicTree deviceTreeList = null;
	private HashMap<String, ArrayList<String>> userViews = null;
	private HashMap<String, AclView> views = null;
	
	public AclEditor() {
		// Both maps are filled from the logic tree once, here, so openAclEditor relies on them
		// being non-null.
		this.deviceTreeList = DevicesList.getDevicesListInstance().getLogicTree();
		this.userViews = this.deviceTreeList.getUserViews();
		this.views = this.deviceTreeList.getAclViews();
	}
	
	private Shell shell = null;

	/**
	 * Builds the dialog from top to bottom in a two-column grid: users group, views group,
	 * separator, Close button. The views form and the table are wired together by the listeners
	 * added below.
	 */
	@SuppressWarnings("unchecked")
	public void openAclEditor(Shell parentShell) {
		this.shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		this.shell.setImage(parentShell.getImage());
		this.shell.setText("NMP ACL Editor");
		this.shell.setLayout(new GridLayout(2, false));

		// Users group controls creation
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The users group is the only part that grabs extra vertical space. The height hint caps
		// its preferred size, so long user lists scroll inside scUsers instead of growing the
		// shell.
		gd.heightHint = 300;
		Group usersGroup = new Group(this.shell, SWT.NONE);
		usersGroup.setText("Users");
		usersGroup.setLayoutData(gd);
		usersGroup.setLayout(new FillLayout());
		ScrolledComposite scUsers = new ScrolledComposite(usersGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		scUsers.setLayout(new FillLayout());
		Composite usersContainer = new Composite(scUsers, SWT.NONE);
		usersContainer.setLayout(new GridLayout(3, false));
		
		// Populate users data
		populateUsersData(usersContainer);
		
		// Recalculate users Container size
		usersContainer.pack();
		// The container is packed before setContent so the scrolled composite knows the full
		// content size and can show scrollbars.
		scUsers.setContent(usersContainer);

		// Views group controls creation
		Group viewsGroup = new Group(this.shell, SWT.NONE);
		viewsGroup.setText("Views");
		viewsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		viewsGroup.setLayout(new GridLayout(3, false));

		Label l = new Label(viewsGroup, SWT.NONE);
		l.setText("View Name");
		l.setLayoutData(new GridData());

		l = new Label(viewsGroup, SWT.NONE);
		l.setText("Access mode");
		l.setLayoutData(new GridData());

		l = new Label(viewsGroup, SWT.NONE);
		l.setText("Group chain");
		l.setLayoutData(new GridData());

		final Text viewName = new Text(viewsGroup, SWT.BORDER);
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gd.widthHint = 100;
		viewName.setLayoutData(gd);

		final Combo accessMode = new Combo(viewsGroup, SWT.READ_ONLY | SWT.BORDER);
		accessMode.add("NO_ACCESS");
		accessMode.add("READ_WRITE");
		accessMode.select(0);
		accessMode.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		ScrolledComposite scViews = new ScrolledComposite(viewsGroup, SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.widthHint = 400;
		scViews.setLayoutData(gd);
		scViews.setLayout(new FillLayout());

		final Composite groupChain = new Composite(scViews, SWT.NONE);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.center = true;
		rl.marginWidth = 0;
		rl.marginTop = 0;
		rl.marginRight = 0;
		rl.marginLeft = 0;
		rl.marginHeight = 0;
		rl.marginBottom = 0;
		groupChain.setLayout(rl);

		// Holds the group combos in left-to-right order: chain.get(0) is the root combo and each
		// later combo lists the groups under the node picked in the previous one. Each combo
		// stores its TreeNode for item index i under the data key String.valueOf(i), with null for
		// the wildcard and blank items.
		final ArrayList<Combo> chain = new ArrayList<Combo>();
		
		final Combo rootGroup = new Combo(groupChain, SWT.READ_ONLY | SWT.BORDER);
		// Item 0 is the wildcard "*" with no node, so real roots start at index 1; selecting the
		// root at index 2 looks up data key "2".
		rootGroup.add("*");
		rootGroup.setData("0", null);
		ArrayList<TreeNode> roots = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
		if (roots != null) {
			int counter = 1;
			for (TreeNode root : roots) {
				rootGroup.add(root.getTreeNodeName());
				rootGroup.setData(counter + "", root);
				counter++;
			}
		}
		rootGroup.select(0);
		rootGroup.setData("selectionIdx", 0);
		chain.add(rootGroup);
		
		// Shared by every combo in the chain. Choosing an item in combo k disposes every combo
		// after k together with its ">" separator label and drops the disposed combos from chain.
		// If the new item maps to a TreeNode, it appends a separator and a new combo for that
		// node's child groups.
		final SelectionAdapter groupChainSelectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.widget;
				Combo lastCombo = combo;
				
				if (chain.indexOf(combo) < chain.size()-1) {
					for (int i=chain.indexOf(combo)+1; i<chain.size(); i++) {
						if (chain.get(i) != null && !chain.get(i).isDisposed()) {
							
							if (chain.get(i).getData("separator")!=null && chain.get(i).getData("separator") instanceof Label && !((Label)chain.get(i).getData("separator")).isDisposed()) {
								((Label)chain.get(i).getData("separator")).dispose();
							}
							
							chain.get(i).dispose();
						}
					}
					
					// Disposed combos are removed in a second pass so chain holds only live
					// combos; the add-view code treats any disposed entry as an invalid chain.
					Iterator<Combo> itr = chain.iterator();
		            while(itr.hasNext()){
		                if(itr.next().isDisposed()){
		                    itr.remove();
		                }
		            }
				}
				
				combo.setData("selectionIdx", combo.getSelectionIndex());
				Object comboData = combo.getData(combo.getSelectionIndex()+"");
				if (comboData != null && comboData instanceof TreeNode) {
					Label l = new Label(groupChain, SWT.NONE);
					l.setText(">");
					
					TreeNode treeNode = (TreeNode) comboData;
					final Combo nextGroup = new Combo(groupChain, SWT.READ_ONLY | SWT.BORDER);
					// A child combo starts with a blank item at index 0, which ends the chain, and
					// "*" at index 1, so child groups begin at index 2.
					nextGroup.add("");
					nextGroup.setData("0", null);
					nextGroup.add("*");
					nextGroup.setData("1", null);
					nextGroup.setData("separator", l);
					
					int treeNodeStartIdx = 2;
					ArrayList<TreeNode> subTreeNodes = treeNode.getAllGroupChildNodes();
					if (subTreeNodes != null) {
						for (TreeNode child : subTreeNodes) {
							nextGroup.add(child.getTreeNodeName());
							nextGroup.setData(treeNodeStartIdx + "", child);
							treeNodeStartIdx++;
						}
					}
					nextGroup.select(0);
					nextGroup.setData("selectionIdx", 0);
					// Registering this same adapter makes the chain grow one level per selection;
					// picking a child at index 3 looks up data key "3" for the next level.
					nextGroup.addSelectionListener(this);
					chain.add(nextGroup);
					
					lastCombo = nextGroup;
				}
				
				groupChain.pack();
				groupChain.layout();
				// Scrolls the horizontal strip so the last combo, which may be the new one, is
				// visible.
				scViews.showControl(lastCombo);
			}

		};
		rootGroup.addSelectionListener(groupChainSelectionAdapter);
		groupChain.pack();
		scViews.setContent(groupChain);

		final Button addView = new Button(viewsGroup, SWT.PUSH);
		addView.setText("Add/Edit View");
		addView.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false, 3, 1));
		addView.setEnabled(false);

		final Label sep = new Label(viewsGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		final Table viewsTable = new Table(viewsGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI);
		viewsTable.setLinesVisible(true);
		viewsTable.setHeaderVisible(true);

		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
		gd.heightHint = 150;
		viewsTable.setLayoutData(gd);

		TableColumn tcName = new TableColumn(viewsTable, SWT.NONE);
		tcName.setText("View Name");

		TableColumn tcMode = new TableColumn(viewsTable, SWT.NONE);
		tcMode.setText("Access Mode");

		TableColumn tcChain = new TableColumn(viewsTable, SWT.NONE);
		tcChain.setText("Group chain");
		
		populateViewsData(this.views, viewsTable);

		final Button deleteView = new Button(viewsGroup, SWT.PUSH);
		deleteView.setText("Delete View");
		deleteView.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false, 3, 1));
		deleteView.setEnabled(false);

		viewName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Spaces are stripped before the check, so a name made only of spaces leaves the
				// Add/Edit button disabled.
				if (!viewName.getText().replaceAll(" ", "").equals("")) {
					addView.setEnabled(true);
				} else {
					addView.setEnabled(false);
				}
			}
		});

		// Saves the form as a view: a new name creates an AclView and a table row, and an existing
		// name updates that view and its row in place. Afterwards the form is cleared.
		addView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String viewNameTextId = viewName.getText();
				int accessModeId = accessMode.getSelectionIndex();
				// Combo index 0 (NO_ACCESS) is stored as 0 and index 1 (READ_WRITE) is stored as
				// 2.
				if (accessModeId == 1) {
					accessModeId = 2;
				}
				String accessModeTextId = accessMode.getText();
				TreeNode treeNode = null;
				String groupChainString = "";
				boolean validView = true;
				boolean applyToSubGroups = false;
				
				// Walks the chain in order to derive three values. The display string joins the
				// non-blank combo texts with " > ", so root "A" then "*" gives "A > *".
				// applyToSubGroups is set if any combo shows "*". treeNode ends as the node of the
				// deepest combo whose selection maps to one.
				if (chain != null && chain.size()>=1) {
					for (Combo groupCombo : chain) {
						if (groupCombo != null && !groupCombo.isDisposed()) {
							groupChainString += groupCombo.getText().equals("") ? "" : (!groupChainString.equals("") ? " > " : "") + groupCombo.getText();
							if (groupCombo.getText().equals("*")) {
								applyToSubGroups = true;
							}
							
							Object comboData = groupCombo.getData(groupCombo.getSelectionIndex()+"");
							if (comboData!=null && comboData instanceof TreeNode) {
								treeNode = (TreeNode) comboData;
							}
						} else {
							validView = false;
							break;
						}
					}
				} else {
					validView = false;
				}
				if (!validView) {
					return;
				}

				if (!views.containsKey(viewNameTextId)) {

					AclView aclView = new AclView(viewNameTextId, accessModeId, treeNode, applyToSubGroups);
					views.put(viewNameTextId, aclView);

					TableItem viewRow = new TableItem(viewsTable, SWT.NONE);
					viewRow.setText(0, viewNameTextId);
					viewRow.setText(1, accessModeTextId);
					viewRow.setText(2, groupChainString);
					viewsTable.showItem(viewRow);

					// Each user row gets the new name in its view combo, so it can be associated
					// at once.
					for (Combo combo : viewNameCombos) {
						combo.add(viewNameTextId);
					}
				} else {
					AclView aclView = views.get(viewNameTextId);
					aclView.setAccessMode(accessModeId);
					aclView.setTreeNode(treeNode);
					aclView.setApplyToSubGroups(applyToSubGroups);
					views.put(viewNameTextId, aclView);
					
					// Rows are matched by the name in column 0; only the first match is updated.
					if (viewsTable.getItems() != null) {
						for (TableItem viewRow : viewsTable.getItems()) {
							if(viewRow.getText(0).equals(viewNameTextId)) {
								viewRow.setText(0, viewNameTextId);
								viewRow.setText(1, accessModeTextId);
								viewRow.setText(2, groupChainString);
								viewsTable.showItem(viewRow);
								break;
							}
						}
					}
				}
				// Clearing the text fires the modify listener, which disables the Add/Edit button
				// again.
				viewName.setText("");
				viewName.notifyListeners(SWT.Selection, null);
				accessMode.select(0);
				// Selecting the wildcard and firing a selection makes the chain listener dispose
				// every combo after the root.
				rootGroup.select(0);
				rootGroup.notifyListeners(SWT.Selection, null);

				for (TableColumn tc : viewsTable.getColumns()) {
					tc.pack();
				}
			}
		});

		// Fills the form from the selected view, or clears the form when nothing is selected.
		viewsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Row 0 holds SHOW_ALL, which populateViewsData always inserts first, so it is
				// deselected and can't be loaded for editing.
				if (viewsTable.getSelectionIndex() == 0) {
					viewsTable.deselect(0);
				}
				
				if (viewsTable.getSelectionCount() == 0) {
					deleteView.setEnabled(false);
					viewName.setText("");
					accessMode.select(0);
					rootGroup.select(0);
					rootGroup.notifyListeners(SWT.Selection, null);
				} else {
					deleteView.setEnabled(true);
					String view_name = viewsTable.getItem(viewsTable.getSelectionIndex()).getText(0);
					if (views.containsKey(view_name)) {
						AclView view = views.get(view_name);
						
						viewName.setText(view_name);
						
						if (view.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
							accessMode.select(0);
						} else if (view.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
							accessMode.select(1);
						}
						
						// The stored chain is replayed one level at a time. Selecting groups[0]
						// and firing a selection creates the second combo, and only then can
						// groups[1] be chosen in chain.get(1). For "A > B" this takes two rounds.
						String nodeChain = view.getNodeChainString();
						if (nodeChain != null) {
							String[] groups = nodeChain.split(" > ");
							if (groups!=null) {
								rootGroup.select(rootGroup.indexOf(groups[0]));
								rootGroup.notifyListeners(SWT.Selection, null);
								
								for (int i=1; i<groups.length; i++) {
									// The size check skips a level when the previous selection did
									// not create a combo for it.
									if (chain != null && chain.size()>=(i+1)) {
										chain.get(i).select(chain.get(i).indexOf(groups[i]));
										chain.get(i).notifyListeners(SWT.Selection, null);	
									}
								}
							}
						}
					}
				}
			}
		});

		// For every selected row except SHOW_ALL, removes the view from the views map, from every
		// user's view combo, and from every user's associated list together with that user's entry
		// in userViews.
		deleteView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewsTable.getSelectionCount() >= 1) {
					int[] deleteViewIndexes = viewsTable.getSelectionIndices();
					for (int index : deleteViewIndexes) {
						if (viewsTable.getItem(index)!=null && !viewsTable.getItem(index).isDisposed() && !viewsTable.getItem(index).getText(0).equals("SHOW_ALL")) {
							views.remove(viewsTable.getItem(index).getText(0));
							
							for (Combo combo : viewNameCombos) {
								if (combo.indexOf(viewsTable.getItem(index).getText(0)) != -1) {
									combo.remove(viewsTable.getItem(index).getText(0));
								}
							}
							
							for (List list : associatedViewsLists) {
								if (list.indexOf(viewsTable.getItem(index).getText(0)) != -1) {
									if (list.getData("user_login") != null && userViews.containsKey(list.getData("user_login")) && userViews.get(list.getData("user_login")) != null) {
										userViews.get(list.getData("user_login")).remove(viewsTable.getItem(index).getText(0));
									}
									list.remove(viewsTable.getItem(index).getText(0));
								}
							}
						}
					}
					// The rows are removed only after the loop, so the selection indices read
					// inside the loop still point at the right rows.
					viewsTable.remove(deleteViewIndexes);
					// With no selection left, the table listener clears the form and disables the
					// Delete button.
					viewsTable.notifyListeners(SWT.Selection, null);
				}
			}
		});

		new Label(this.shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		Button cancel = new Button(this.shell, SWT.PUSH);
		cancel.setText("Close");
		cancel.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false, 2, 1));
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		this.shell.pack();
		this.shell.open();

		// Columns are packed after the shell is open, so their widths fit the text already loaded
		// into the rows.
		for (TableColumn tc : viewsTable.getColumns()) {
			tc.pack();
		}
		

	}

	/**
	 * Reads every user ordered by rights and adds a row for each one whose rights value is not 0,
	 * 4, 5, 6 or 7. Any exception is passed to the debug log, which leaves the users panel partly
	 * filled or empty.
	 */
	private void populateUsersData(Composite usersContainer) {
		try {
			Connection dbConnection = null;
			DbConnector conector = DbConnector.getDbConnectorInstance();
			if (conector != null) {
				dbConnection = conector.getRemoteDbConnection();
			}
			if (dbConnection != null) {
				Statement dbStatement = dbConnection.createStatement();
				String query = "SELECT LOGIN, NAME, SURNAME, RIGHTS  FROM users ORDER BY RIGHTS ASC";
				// The connection and statement are closed here only when the query path runs to
				// the end.
				if (dbConnection != null && !dbConnection.isClosed()) {
					ResultSet rs = dbStatement.executeQuery(query);
					if (rs != null) {
						while (rs.next()) {
							String login = rs.getString("LOGIN");
							String name = rs.getString("NAME");
							String surname = rs.getString("SURNAME");
							int rights = rs.getInt("RIGHTS");
							
							if (rights != 0 && rights != 7 && rights != 4 && rights != 5 && rights != 6) {
								addUserEntry(usersContainer, login, name, surname, rights);
							}
						}
						rs.close();
					}
					dbStatement.close();
					dbConnection.close();
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * One entry per user row, filled by addUserEntry. The add and delete view handlers iterate
	 * these lists to keep every row in step with the views map.
	 */
	private ArrayList<List> associatedViewsLists = new ArrayList<List>();
	private ArrayList<Combo> viewNameCombos = new ArrayList<Combo>();
	
	/**
	 * Lays out one user in the three-column grid. The associated-views list spans three rows in
	 * the middle column. Login, full name and rights label go down the left column, and the view
	 * combo and two buttons go down the right column. A full-width separator closes the row.
	 */
	private void addUserEntry(Composite userContainer, String login, String name, String surname, int rights) {
		Label l = new Label(userContainer, SWT.NONE);
		l.setText(login);
		l.setLayoutData(new GridData());

		GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 3);
		gd.widthHint = 200;
		final List associatedViews = new List(userContainer, SWT.SINGLE | SWT.BORDER);
		associatedViews.setLayoutData(gd);
		associatedViews.setData("user_login", login);
		
		final Combo viewName = new Combo(userContainer, SWT.READ_ONLY);
		viewName.setLayoutData(new GridData());
		// SHOW_ALL is inserted at index 0 and other names are appended in the map's key order, so
		// select(0) picks SHOW_ALL when that view exists.
		for (String view : views.keySet()) {
			if (view.equals("SHOW_ALL")) {
				viewName.add(view, 0);
			} else {
				viewName.add(view);
			}
		}
		viewName.select(0);

		l = new Label(userContainer, SWT.NONE);
		l.setText(name + " " + surname);
		l.setLayoutData(new GridData());

		final Button associateView = new Button(userContainer, SWT.PUSH);
		associateView.setText("Associate view");
		associateView.setLayoutData(new GridData());

		l = new Label(userContainer, SWT.NONE);
		// The rights number is used as the index into the login manager's rights names list.
		l.setText(ClientLoginManager.getInstance().userRights.get(rights));
		l.setLayoutData(new GridData());

		final Button dissociateView = new Button(userContainer, SWT.PUSH);
		dissociateView.setText("Dissociate view");
		dissociateView.setLayoutData(new GridData());

		// Rights 0 and 7 show SHOW_ALL as fixed and disable all editing controls for the row.
		if (rights == 0 || rights == 7) {
			associatedViews.add("SHOW_ALL");
			associateView.setEnabled(false);
			dissociateView.setEnabled(false);
			viewName.setText("");
			viewName.setEnabled(false);
		}

		// Moves the chosen view from the combo into the list and records it under this login in
		// userViews, creating the login's list on first use.
		associateView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = viewName.getSelectionIndex();
				if (selectionIndex != -1) {
					associatedViews.add(viewName.getItem(selectionIndex));
					
					if (!userViews.containsKey(login)) {
						userViews.put(login, new ArrayList<String>());
					}
					userViews.get(login).add(viewName.getItem(selectionIndex));
					
					viewName.remove(selectionIndex);
					viewName.select(0);
				}
			}
		});

		// Moves the selected view back from the list into the combo and removes it from this
		// login's entry in userViews.
		dissociateView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = associatedViews.getSelectionIndex();
				if (selectionIndex != -1) {
					viewName.add(associatedViews.getItem(selectionIndex));
					if (userViews.containsKey(login)) {
						userViews.get(login).remove(associatedViews.getItem(selectionIndex));
					}
					associatedViews.remove(selectionIndex);
					viewName.select(0);
				}
			}
		});
		
		associatedViewsLists.add(associatedViews);
		viewNameCombos.add(viewName);
		
		// Stored associations are moved from the combo into the list; names no longer offered in
		// the combo are skipped.
		if (userViews.containsKey(login) && userViews.get(login).size() > 0) {
			String[] viewNames = new String[userViews.get(login).size()];
			userViews.get(login).toArray(viewNames);
			
			for (String current : viewNames) {
				if (current!=null && viewName.indexOf(current)!=-1) {
					viewName.remove(current);
					associatedViews.add(current);
				}
			}
			viewName.select(0);
		} else if (associatedViews.indexOf("SHOW_ALL") == -1 && viewName.indexOf("SHOW_ALL") != -1) {
			viewName.select(viewName.indexOf("SHOW_ALL"));
			associateView.notifyListeners(SWT.Selection, null);
		}

		new Label(userContainer, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
	}
	
	/**
	 * Adds one row per non-null view. The SHOW_ALL row is inserted at index 0, so it stays first
	 * whatever the map order, and the table and delete handlers rely on that.
	 */
	private void populateViewsData(HashMap<String, AclView> views, Table viewsTable) {
		if (views!=null && viewsTable!=null && !viewsTable.isDisposed()) {
			Iterator<String> viewsIterator = views.keySet().iterator();
			while (viewsIterator.hasNext()) {
				String viewId = viewsIterator.next();
				AclView aclView = views.get(viewId);
				if (aclView!=null) {
					if (viewId.equals("SHOW_ALL")) {
						TableItem viewRow = new TableItem(viewsTable, SWT.NONE, 0);
						viewRow.setText(0, viewId);
						viewRow.setText(1, aclView.getAccessModeName());
						viewRow.setText(2, aclView.getNodeChainString());
					} else {
						TableItem viewRow = new TableItem(viewsTable, SWT.NONE);
						viewRow.setText(0, viewId);
						viewRow.setText(1, aclView.getAccessModeName());
						viewRow.setText(2, aclView.getNodeChainString());
					}
				}
			}
		}
	}
}
