/*
 * Shows a modal window with one user's details, the user's smart user groups and a topology tree
 * narrowed by filters chosen from the user's rights. The constructor builds every widget, opens
 * the shell and then runs its own event loop until the shell is disposed, so it returns only after
 * the window closes. A background thread fetches the user by database id and hands all widget
 * updates to the display thread through syncExec. That update fills the text fields and the group
 * list, sets the tree input and installs the filters. Listeners on the group list later read the
 * currentUser that the loading thread assigned.
 */
package com.selvevio.userAccess.view.window;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeAssignedSmartUserGroupsFilter;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeAssignedToSpecificSmartAdminGroupFilter;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeAssignedToSpecificSmartUserGroupFilter;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeWithoutDirectorFilter;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeLabelProvider;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.userAccess.control.treeHelpers.SmartOfficeTreeSimpleContentProvider;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

public class SmartUserDetails {

  /**
   * Database id passed to UsersController.getUserById by the loading thread; the constructor
   * always overwrites the -1 default.
   */
  private int userDbId=-1;
  private Shell shell = null;

  private Text name = null;
  private Text surname = null;
  private Text email = null;
  private Text login;
  private Text rights;
  private Text saGroup;

  private Button btnCancel;
  private org.eclipse.swt.widgets.List  groupsList;
  private TreeViewer  treeViewer;

  /**
   * Index shared by groupsList and currentUser.getUserGroups(); -1 means no group is chosen, so
   * the tree is not narrowed to a single group.
   */
  protected int selectedGroupIndex = -1;
  
  private SmartOfficeTreeLabelProvider smartTopologyLabelProvider;
  /**
   * Assigned on the loading thread, then read on the display thread by the syncExec block,
   * setFilters and the group list listener.
   */
  private Users currentUser;
  
  
  /**
   * These filters are created in setFilters; afterwards only the single-user-group filter is added
   * or removed again, by manageFilters.
   */
  private SmartTreeAssignedToSpecificSmartAdminGroupFilter smartTreeAssignedToSpecificSmartAdminGroupFilter;  
  private SmartTreeAssignedToSpecificSmartUserGroupFilter smartTreeAssignedToSpecificSmartUserGroupFilter;  
  private SmartTreeAssignedSmartUserGroupsFilter smartTreeAssignedSmartUserGroupsFilter;
  private SmartTreeWithoutDirectorFilter smartTreeWithoutDirectorFilter;


  /**
   * Blocks the caller until the window is closed, because displayWindow runs the event loop.
   */
  public SmartUserDetails(Shell parent, int userDbId) {
    this.userDbId = userDbId;
    displayWindow(parent);
  }

  private void displayWindow(Shell parent) {
    shell = new Shell(parent, SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    shell.setLayout(new GridLayout(3,false));
    shell.setText(Localization.SmartUserDetails_0);
    shell.setImage(parent.getImage());

    // Create user details group
    Group groupUser = new Group(shell, SWT.NONE);
    groupUser.setText(Localization.SmartUserDetails_1);
    groupUser.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, true, 1, 1));    
    createUserDetails(groupUser, 150);
    
    
    //smart office user groups list
    Group groupSmartUserGroups = new Group(shell, SWT.NONE);
    groupSmartUserGroups.setText(Localization.SmartUserDetails_2);
    groupSmartUserGroups.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, true, 1, 1));   
    groupSmartUserGroups.setLayout(SwtHelper.gridLayoutNoSpacing(1, false));
    
    groupsList = new org.eclipse.swt.widgets.List(groupSmartUserGroups, SWT.V_SCROLL | SWT.BORDER);
    groupsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, true, 1, 1));   
    groupsList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) { 
        
        // A click on a different row, made while the user has groups, selects that group; any
        // other click clears the selection. Example: with the index at -1, clicking row 2 sets it
        // to 2 and narrows the tree to group 2; clicking row 2 again finds 2 equal to the
        // selection index, so the list is deselected and the filter removed.
        if(selectedGroupIndex!=groupsList.getSelectionIndex() && !currentUser.getUserGroups().isEmpty()){
          selectedGroupIndex = groupsList.getSelectionIndex();
          
          //only smart office users can filter the tree by group
          if(UsersController.isActivityPermitted(currentUser.getRights(),UsersController.ActivityDefinitions.SO_USER ) 
              || UsersController.isActivityPermitted(currentUser.getRights(),UsersController.ActivityDefinitions.SO_WEB_USER)){
            // Indexing works because the loading thread added list entries in the same order as
            // getUserGroups().
            SmartUserGroup suGroup = currentUser.getUserGroups().get(selectedGroupIndex);
            smartTreeAssignedToSpecificSmartUserGroupFilter.setSmartUserGroup(suGroup);
            manageFilters(smartTreeAssignedToSpecificSmartUserGroupFilter);
          }
        }
        else{
          //deselect the group then (selected twice)
          groupsList.deselectAll();
          selectedGroupIndex = -1;
          // With null, manageFilters only removes the single-group filter and re-expands the tree.
          manageFilters(null);
        }

      }
    });
    

    //smart topology  display composite
    Composite treeViewerComposite = new Composite(shell, SWT.NONE);
    createTree(treeViewerComposite);
    
    //line
    new Label(shell, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
    
    //Buttons
    Composite compositeButtons = new Composite (shell, SWT.PUSH);
    compositeButtons.setLayout(new FillLayout());
    compositeButtons.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 3, 1));
    
    // FillLayout gives every child the same size, so this empty label takes a cell of the same
    // width as the Cancel button beside it.
    new Label (compositeButtons, SWT.NONE);
    btnCancel = new Button(compositeButtons, SWT.PUSH);
    btnCancel.setText(Localization.SmartUserDetails_3);
    btnCancel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        shell.close();
      }
    });

    // Packing before the bounds are read below makes the packed size the window's minimum.
    shell.pack();
    shell.open();
    
    //Force shell not to be less than minimum size
    final Rectangle minRect = shell.getBounds();
    shell.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent e) {
        Rectangle rect = shell.getBounds();
        // Width and height are checked separately against the size captured after packing; each
        // one that is too small is raised to that value.
        if (rect.width < minRect.width){
          shell.setBounds(rect.x,rect.y,minRect.width,rect.height);            
        }   
        if (rect.height < minRect.height){
          shell.setBounds(rect.x,rect.y,rect.width,minRect.height);            
        }   
      }});

		// Started after the shell is open, so the progress bar can be centred on the shell's real
		// position and size.
		startDataLoadingThread();
		
    // Local event loop that keeps the constructor from returning while the window is open.
    while (!shell.isDisposed()) {
      if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
    }

    // Disposed only once the event loop has ended, after the tree is gone.
    smartTopologyLabelProvider.dispose();

  }
  
  
  /**
   * Runs once on the display thread after the tree input is set. The SO_ADMIN check comes first,
   * so an admin gets only the admin-group filter even if user rights are also set. The director
   * filter is added in every case.
   */
  private void setFilters(){
    smartTreeAssignedToSpecificSmartAdminGroupFilter   = new SmartTreeAssignedToSpecificSmartAdminGroupFilter(); 
    smartTreeAssignedToSpecificSmartUserGroupFilter = new SmartTreeAssignedToSpecificSmartUserGroupFilter();

    if(UsersController.isActivityPermitted(currentUser.getRights(),UsersController.ActivityDefinitions.SO_ADMIN )){
      smartTreeAssignedToSpecificSmartAdminGroupFilter.setSmartAdminGroup(currentUser.getSmartAdminGroup());     
      treeViewer.addFilter(smartTreeAssignedToSpecificSmartAdminGroupFilter);

    }
    else if(UsersController.isActivityPermitted(currentUser.getRights(),UsersController.ActivityDefinitions.SO_USER ) 
        || UsersController.isActivityPermitted(currentUser.getRights(),UsersController.ActivityDefinitions.SO_WEB_USER)){
      smartTreeAssignedSmartUserGroupsFilter = new SmartTreeAssignedSmartUserGroupsFilter(currentUser.getUserGroups());
      treeViewer.addFilter(smartTreeAssignedSmartUserGroupsFilter);
    }
    //deactivate director
    smartTreeWithoutDirectorFilter = new SmartTreeWithoutDirectorFilter();
    treeViewer.addFilter(smartTreeWithoutDirectorFilter);   

  }  
  
  /**
   * Removes the single-group filter if it is present, then adds setFilter when it is not null,
   * clearing the selection first so nothing hidden by the new filter stays selected.
   */
  private void manageFilters(ViewerFilter setFilter){

    // ArrayUtils.contains compares the viewer's current filter array with equals, so removeFilter
    // is only called when the filter is actually installed.
    if(ArrayUtils.contains(treeViewer.getFilters(), smartTreeAssignedToSpecificSmartUserGroupFilter) )
      treeViewer.removeFilter(smartTreeAssignedToSpecificSmartUserGroupFilter);

    //just adjust the input filter when different from null
    if(setFilter!=null){
      treeViewer.setSelection(StructuredSelection.EMPTY);
      treeViewer.addFilter(setFilter);

    }
    //expand all at the end
    treeViewer.expandAll();
  }
  
  
  /**
   * Builds label and text pairs in a two-column grid; minWidth sets the minimum width of every
   * text field and so widens the packed window.
   */
  private void createUserDetails(Group parentGroup, int minWidth){
    parentGroup.setLayout(new GridLayout(2,false));

    Label l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_4);

    name = new Text(parentGroup, SWT.BORDER);
    GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    name.setLayoutData(gd);

    // Row 2
    l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_5);

    surname = new Text(parentGroup, SWT.BORDER);
    gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    surname.setLayoutData(gd);

    new Label(parentGroup, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
    
    // Row 3
    l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_6);

    email = new Text(parentGroup, SWT.BORDER);
    gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    email.setLayoutData(gd);
    
    new Label(parentGroup, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
    
    // Row 4
    l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_7);

    login = new Text(parentGroup, SWT.BORDER);
    gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    login.setLayoutData(gd);

    //Row 5
    l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_8);

    rights = new Text(parentGroup, SWT.BORDER);
    gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    rights.setLayoutData(gd);

    //Row 6
    l = new Label(parentGroup, 0);
    l.setText(Localization.SmartUserDetails_9);

    saGroup = new Text(parentGroup, SWT.BORDER);
    gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
    gd.minimumWidth = minWidth;
    saGroup.setLayoutData(gd);
    // Applied to every child of the group, labels and separators included, after all rows exist.
    SwtHelper.swtViewMode(parentGroup.getChildren());
  }


  
  //------------- smart topology tree viewer
  private void createTree(Composite parent){

    parent.setLayout(SwtHelper.gridLayoutNoSpacing(1,false));

    GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
    // These hints set the tree area's preferred size, which becomes part of the minimum window
    // size when the shell is packed.
    gd.heightHint= 420;
    gd.widthHint = 300;
    parent.setLayoutData(gd);

    //style is multi line... 
    treeViewer = new TreeViewer(parent, SWT.MULTI|SWT.BORDER);

    //define content and attributes
    SmartOfficeTreeSimpleContentProvider smartOfficeTreeSimpleContentProvide = new SmartOfficeTreeSimpleContentProvider();
    treeViewer.setContentProvider(smartOfficeTreeSimpleContentProvide);
    smartTopologyLabelProvider = new SmartOfficeTreeLabelProvider();
    treeViewer.setLabelProvider(smartTopologyLabelProvider);
    // JFace then maps elements to tree items with a hash table, which relies on the tree nodes
    // having consistent equals and hashCode.
    treeViewer.setUseHashlookup(true);

    //create layout data to the viewer and assign the layout
    treeViewer.getControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
  }
  
	/**
	 * Load user data and topology in a thread
	 */
	private void startDataLoadingThread() {
		// Opened on the display thread before the worker starts, and closed by the worker when it
		// finishes.
		displayProgressIndicator(shell);
		Thread t = new Thread(new Runnable() {
			public void run() {
	      try {
					// The lookup runs off the display thread, so the window stays responsive while
					// it loads.
					currentUser = UsersController.getUserById(userDbId);

					if (currentUser != null) {
						// Copied into a final local so the inner Runnable can use it.
						final int rightsVal = currentUser.getRights();
						
						// syncExec makes the worker wait until this block finishes, so
						// closeProgressBar runs only after the fields and tree are filled.
						shell.getDisplay().syncExec(new Runnable() {									
							public void run() {
								name.setText(currentUser.getName());
								surname.setText(currentUser.getSurname());
								email.setText(currentUser.getEmail());
								login.setText(currentUser.getLogin());
								// The displayed rights text is looked up in the login manager's
								// userRights map, keyed by the numeric rights value.
								rights.setText(ClientLoginManager.getInstance().userRights.get(rightsVal));

								// The admin-group field is left empty when the user has no smart
								// admin group.
								if (currentUser.getSmartAdminGroup() != null) {
									saGroup.setText(currentUser.getSmartAdminGroup().getName());
								}

								// Only SO_USER or SO_WEB_USER rights fill the list, so for other
								// users it stays empty.
								if (UsersController.isActivityPermitted(rightsVal, UsersController.ActivityDefinitions.SO_USER) 
										|| UsersController.isActivityPermitted(rightsVal, UsersController.ActivityDefinitions.SO_WEB_USER)) {
									for (SmartUserGroup suGroup: currentUser.getUserGroups()) {
										groupsList.add(suGroup.getName());
									}
								}
								
								//now we have all the data for list
								SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
								treeViewer.setInput(input);
							
								// filter using user object
								setFilters();
								
								//expand all at the end, after filter!!!
								treeViewer.expandAll();
							}
						});
					} 
					else {
						// When no user is found, the fields and tree stay empty and only this
						// error box is shown; the progress bar is still closed below.
						MsgBox.displayBox(shell, SWT.ICON_ERROR, Localization.SmartUserDetails_10,
								Localization.SmartUserDetails_11);
					}
	      } catch (Exception e) {
	        // Any exception is logged, and its message is shown after a blank line below the
	        // localized text.
	        NmpLogManager.getLogManager().debugLog(e);
	        MsgBox.displayBox(shell, SWT.ICON_ERROR, Localization.SmartUserDetails_12,
	            Localization.SmartUserDetails_13 + "\n\n" + e.getMessage());   //$NON-NLS-1$
	      }
	      // Reached after both the success path and the caught-failure path.
	      closeProgressBar();
			}
		});
		t.start();
	}  
  
	
	/**
	 * The one progress shell; null until displayProgressIndicator runs.
	 */
	private Shell bar = null;	
	/**
	 * Display a progress indicator
	 *
	 * @param parentShell shell the indicator is centered on
	 */
	private void displayProgressIndicator(Shell parentShell) {
		bar = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TOOL);
		bar.setLayout(new FillLayout());
		bar.setSize(160, 20);
		// Centres the 160-pixel bar horizontally: a parent at x=100 that is 600 wide gives 100 +
		// 300 - 80 = 320. The bar's top edge is placed at the parent's vertical midpoint.
		bar.setLocation(parentShell.getLocation().x + parentShell.getSize().x / 2 - 80, parentShell.getLocation().y
				+ parentShell.getSize().y / 2);
		new ProgressBar(bar, SWT.INDETERMINATE | SWT.SMOOTH | SWT.BORDER);
		bar.open();
	}

	/**
	 * dispose current progress bar on display thread
	 */
	private void closeProgressBar() {
		// Skipped when no bar was created or it is already disposed.
		if (bar != null && !bar.isDisposed()) {
			// Called from the worker thread, so disposal is handed to the display thread and the
			// worker waits for it.
			bar.getDisplay().syncExec(new Runnable() {
				public void run() {
					bar.dispose();
				}
			});
		}
	}
  	
    
}
