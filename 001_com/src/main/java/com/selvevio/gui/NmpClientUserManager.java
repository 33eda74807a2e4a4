/*
 * Opens a modal SWT window where an administrator lists, adds, edits and deletes user accounts.
 * The constructor picks a query filter from the logged-in account's rights, or shows an error and
 * builds nothing. Window building ends in startDataLoadingThread, which opens a progress shell
 * and, on the UI thread, fires SetData so the table listener loads every user and fills the rows;
 * the method then runs the event loop until the shell is disposed. Each row keeps id, rights,
 * login and login time as keyed data, and the selection, edit, delete and sort handlers read that
 * data.
 */
package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.controller.UsersController.ActivityDefinitions;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.userAccess.view.window.SmartUserDetails;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.persistence.NoResultException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NmpClientUserManager {

	/**
	 * Application logic singleton; its resource bundle supplies the labels and messages used
	 * throughout the window.
	 */
	ApplicationLogic al = null;
	/**
	 * Query fragment handed to UsersController.getUserList on each table fill; it is set once in
	 * the constructor before any window exists.
	 */
	private String getQueryWhere = "";

	/**
	 * Keys of the data stored in each table item.
	 */
	private static final String TABLE_COL_ID = "ID";
	/**
	 * Rights are stored as an Integer and cast back by the selection handler, so any value put
	 * under this key must stay an Integer.
	 */
	private static final String TABLE_COL_RIGHTS = "RIGHTS";
	private static final String TABLE_COL_LOGIN = "LOGIN";
	private static final String TABLE_COL_LOGIN_TIME = "LOGIN_TIME";

	/**
	 * The call blocks until the window closes, because displayUserManagerWindow runs its own event
	 * loop.
	 */
	public NmpClientUserManager(Shell shell) {

		al = ApplicationLogic.getApplicationLogicInstance();

		// The super-admin check runs first, so an account permitted both activities gets the first
		// filter, not the sysadmin one.
		if( UsersController.isActivityPermitted(ClientLoginManager.getInstance().getRights(),ActivityDefinitions.SUPER_ADMIN) ){
			getQueryWhere = "WHERE e.rights IN (0,1,2,3,7)";
		} else if(  UsersController.isActivityPermitted(ClientLoginManager.getInstance().getRights(),ActivityDefinitions.SYSADMIN)  ){
			getQueryWhere = "WHERE e.rights < 4";
		} else {
			// Without either permission only the message box appears; shell, table and the other
			// widgets stay null.
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), "No priviliges to do this action.");
			return;
		}

		displayUserManagerWindow(shell);
	}

	/**
	 * Main window of user list.
	 */
	private Shell shell = null;
	/**
	 * Table showing all users accounts.
	 */
	private Table table = null;
	private Button editButton = null;
	private Button delButton = null;

	private TableColumn  tblclmnDevicesList;
	private TableColumn  tblclmnUserGroup;
	private Button smartDetailsButton;
	/**
	 * Text boxes for data entry in account details panel (lower in form).
	 */
	private Text txtName,txtSurname,txtEmail,txtLogin,txtPassword;
	/**
	 * Combo with possible access levels.
	 */
	private Combo comboRights;

	/**
	 * Widgets go into a three-column grid in creation order, so moving a creation call moves the
	 * control to another cell.
	 */
	private void displayUserManagerWindow(Shell parentShell) {

		this.shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.CLOSE);
		this.shell.setLayout(new GridLayout(3, false));
		this.shell.setText(al.bundle.getString("nmpClient.tool.userManager"));
		this.shell.setImage(parentShell.getImage());

		// The table spans all three columns; the hints only set the size the first pack computes.
		GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true,3,1);
		gd.heightHint = 200;
		gd.widthHint = 450;

		// SWT.VIRTUAL makes the table raise SetData events; the listener below ignores which item
		// asked and refills every row.
		table = new Table (this.shell,  SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		table.setHeaderVisible (true);
		table.setLinesVisible (true);
		table.setLayoutData(gd);
		table.addListener(SWT.SetData,  new Listener(){
			@Override
			public void handleEvent(Event event) {

				// This item is replaced inside the loop; when the loading thread fires SetData
				// without an Event object, event.item is null here.
				TableItem item = (TableItem)event.item;

				try {

					// Maps a login to the names of the device-list views linked to it; a null map
					// or a missing login leaves the views cell empty.
					HashMap<String, ArrayList<String>> userViews = DevicesList.getDevicesListInstance().getLogicTree().getUserViews();

					// load the users visible to the current account
					List<Users> userList = UsersController.getUserList(getQueryWhere);

					// The count is set before getItem(i) so that an item exists at every index;
					// for 5 users, items 0 to 4 are filled.
					table.setItemCount(userList.size());
					int i=0;
					for( Users user : userList){

						String login = user.getLogin();
						Timestamp lastLogInTime = user.getLogin_time();

						String viewList = "";

						// Each view name is followed by ", ", so views A and B give the text "A,
						// B, ".
						if( userViews!=null && userViews.containsKey(login) && userViews.get(login).size()>0){
							for( String viewName : userViews.get(login).toArray(new String[userViews.get(login).size()])){
								viewList += viewName+", ";
							}
						}

						String smartGroup= "";
						if(user.getSmartAdminGroup()!=null){
							smartGroup = user.getSmartAdminGroup().getName();
						}

						item = table.getItem(i);
						// Cell order must match the column order created below: id, login, name,
						// surname, e-mail, rights label from the userRights map, last login,
						// group, views.
						item.setText(new String[]{user.getId()+"",user.getLogin(),user.getName(),user.getSurname(),user.getEmail(),
								ClientLoginManager.getInstance().userRights.get( user.getRights()),
								lastLogInTime!=null?lastLogInTime.toString():"",smartGroup,viewList});
                        // Handlers read these keys instead of cell text, and the sort listener
                        // copies all four to the items it recreates.
                        item.setData(TABLE_COL_ID, user.getId());
                        item.setData(TABLE_COL_RIGHTS, user.getRights());
                        item.setData(TABLE_COL_LOGIN, login);
                        item.setData(TABLE_COL_LOGIN_TIME, lastLogInTime);
						i++;
					}

				} catch (Exception e1) {
					// The error box is only shown while the window still exists; it adds the
					// exception message to the database error text.
					if(NmpClientUserManager.this.shell!=null && !NmpClientUserManager.this.shell.isDisposed()){
						MsgBox.displayBox(NmpClientUserManager.this.shell, SWT.ICON_ERROR, NmpClientUserManager.this.al.bundle.getString("info.txt1150"),NmpClientUserManager.this.al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e1.getMessage());
					}
				}

			}
		});
		// deleteUser also fires this listener with no event after removing a row, so the buttons
		// are set again.
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){

				// With nothing selected, as after a deletion, all three buttons are disabled and
				// the entry fields cleared.
				if(table.getSelectionCount()==0){
					editButton.setEnabled(false);
					delButton.setEnabled(false);
					smartDetailsButton.setEnabled(false);
					clearFields();
				} else {
					editButton.setEnabled(true);
					delButton.setEnabled(true);

					// Smart details depends on the selected user's own rights; whether the button
					// is visible at all depends on the logged-in account.
					int rights = (Integer)table.getSelection()[0].getData(TABLE_COL_RIGHTS);
					smartDetailsButton.setEnabled(UsersController.isActivityPermitted(rights,ActivityDefinitions.ACCOUNT_SMART));
				}
			}

		});
		// The table starts empty; rows appear when the loading thread fires SetData.
		table.setItemCount(0);

		TableColumn column = new TableColumn (table, SWT.NONE);
		column.setWidth(50);
		column.setText("ID");
		// Each column gets its own listener instance, so sort direction state is kept per column;
		// getListener returns a further new instance.
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn (table, SWT.NONE);
		column.setWidth(100);
		column.setText(al.bundle.getString("nmpClient.loginPrompt.login"));
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn (table, SWT.NONE);
		column.setWidth(150);
		column.setText(al.bundle.getString("label.userName"));
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn (table, SWT.NONE);
		column.setWidth(150);
		column.setText(al.bundle.getString("label.userLastName"));
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn (table, SWT.NONE);
		column.setWidth(150);
		column.setText("E-mail");
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn (table, SWT.NONE);
		column.setWidth(150);
		column.setText(al.bundle.getString("login.level"));
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		column = new TableColumn(table, SWT.NONE);
		column.setWidth(150);
		column.setText(al.bundle.getString("lastLoginTime"));
		column.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		// Kept in a field so setViewMode can hide it by setting its width to zero.
		tblclmnUserGroup = new TableColumn(table, SWT.NONE);
		tblclmnUserGroup.setWidth(150);
		tblclmnUserGroup.setText("User Group");
		tblclmnUserGroup.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		tblclmnDevicesList = new TableColumn(table, SWT.NONE);
		tblclmnDevicesList.setWidth(350);
		tblclmnDevicesList.setText("Associated Device List Views");
		tblclmnDevicesList.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		// separator
		Label seperator1 = new Label(this.shell,SWT.SEPARATOR | SWT.HORIZONTAL);
		seperator1.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,3,1));

		//	- button "edit user", "user SMART details"
		Composite btnComposite = new Composite(this.shell, SWT.NONE);
		btnComposite.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,false,1,1));
		// FillLayout gives the edit and smart-details buttons equal width.
		btnComposite.setLayout(new FillLayout());

		editButton = new Button(btnComposite, SWT.PUSH);
		editButton.setText(al.bundle.getString("button.editSelectedUser"));
		editButton.setEnabled(false);

		smartDetailsButton = new Button(btnComposite, SWT.PUSH);
		smartDetailsButton.setText("User Smart Details");
		smartDetailsButton.setEnabled(false);
		// Hidden by default and shown only when the logged-in account is permitted ACCOUNT_SMART.
		smartDetailsButton.setVisible(false);

		if( UsersController.isActivityPermitted(ClientLoginManager.getInstance().getRights(),ActivityDefinitions.ACCOUNT_SMART) ){
			smartDetailsButton.setVisible(true);
		}

		//	- button "delete user"
		delButton = new Button(this.shell, SWT.PUSH);
		delButton.setText(al.bundle.getString("button.deleteSelectedUser"));
		// Spans the two grid columns left over after the button composite.
		delButton.setLayoutData(new GridData(GridData.END,GridData.CENTER,false,false,2,1));
		delButton.setEnabled(false);
		delButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				deleteUser();
			}
		});


		// separator
		Label seperator2 = new Label(this.shell,SWT.SEPARATOR | SWT.HORIZONTAL);
		seperator2.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,3,1));

		//	- section "user details"
		Composite c = new Composite(this.shell,SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		// Five columns put the five labels in one row and the five text fields in the row below.
		c.setLayout(new GridLayout(5,false));

		// labels
		Label lbl = new Label(c,SWT.NONE);
		lbl.setText(al.bundle.getString("label.userName"));

		lbl = new Label(c,SWT.NONE);
		lbl.setText(al.bundle.getString("label.userLastName"));

		lbl = new Label(c,SWT.NONE);
		lbl.setText("E-mail");

		lbl = new Label(c,SWT.NONE);
		lbl.setText(al.bundle.getString("nmpClient.loginPrompt.login"));

		lbl = new Label(c,SWT.NONE);
		lbl.setText(al.bundle.getString("login.password"));

		// text fields
		txtName = new Text(c,SWT.BORDER);
		gd = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd.minimumWidth = 120;
		txtName.setLayoutData(gd);

		txtSurname = new Text(c,SWT.BORDER);
		gd = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd.minimumWidth = 120;
		txtSurname.setLayoutData(gd);

		txtEmail = new Text(c,SWT.BORDER);
		gd = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd.minimumWidth = 120;
		txtEmail.setLayoutData(gd);

		txtLogin = new Text(c,SWT.BORDER);
		gd = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd.minimumWidth = 120;
		txtLogin.setLayoutData(gd);

		txtPassword = new Text(c,SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL,GridData.CENTER,true,false);
		gd.minimumWidth = 120;
		txtPassword.setLayoutData(gd);

		// combo
		Composite c2 = new Composite(this.shell,SWT.NONE);
		c2.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		c2.setLayout(new GridLayout(1,false));

		lbl = new Label(c2,SWT.NONE);
		lbl.setText(al.bundle.getString("login.level"));

		comboRights = new Combo(c2,SWT.READ_ONLY | SWT.BORDER);
		// Read-only, so only levels added by setComboRigths can be chosen.
		setComboRigths(comboRights);

		// labels
		lbl = new Label(this.shell,SWT.NONE);
		// These empty labels take up grid cells, which moves the add button along the three-column
		// grid.
		lbl.setText("");
		lbl = new Label(this.shell,SWT.NONE);
		lbl.setText("");
		lbl = new Label(this.shell,SWT.NONE);
		lbl.setText("");

		//	- button "add user"
		Button btAddUser = new Button(this.shell, SWT.PUSH);
		btAddUser.setText(al.bundle.getString("button.addUser"));
		btAddUser.setLayoutData(new GridData(GridData.END,GridData.CENTER,false,false));
		btAddUser.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){

				// The chosen level name is mapped back to its number; -1 is treated as a missing
				// value and gets the same message as empty fields.
				int rigthsValue = UsersController.getUserAccessLevel(comboRights.getText());

				// All five text fields must be non-empty.
				if(!txtLogin.getText().isEmpty()
						&& !txtPassword.getText().equals("")
						&& !txtName.getText().equals("")
						&& !txtSurname.getText().equals("")
						&& !txtEmail.getText().equals(""))
				{
					if(rigthsValue != -1){

				  // A true result means the login is rejected; the message names length over 32
				  // characters or a clash with device accounts.
				  if( UsersController.unvalidateLogin(txtLogin.getText(),rigthsValue)  ){
					  MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"),
							  String.format("Login \"%s\" is forbidden.\n\n -login can't be longer than 32 characters.\nOR\n -conflict with device accounts",txtLogin.getText()));


				  } else{
					  // On success the text fields are cleared while the level choice stays; the
					  // password is cleared after every outcome below.
					  addUser(txtName.getText(),txtSurname.getText(),txtEmail.getText(),txtLogin.getText(),txtPassword.getText(),rigthsValue);
					  txtName.setText("");
					  txtSurname.setText("");
					  txtEmail.setText("");
					  txtLogin.setText("");
				  }

					} else {
						MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"),
								al.bundle.getString("message.fillAllFields"));
					}
				} else {
					MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"),
							al.bundle.getString("message.fillAllFields"));
				}
				txtPassword.setText("");
			}
		});

		// 	- edit button behaviour
		editButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				// Acts only on exactly one selected row.
				if(table.getSelection()==null || table.getSelectionCount()!=1)
					return;

				TableItem selected = table.getSelection()[0];

				int id = (Integer) selected.getData(TABLE_COL_ID);
				// The editor receives the row item itself together with the user id.
				new NmpClientAccountEditor(NmpClientUserManager.this.shell, selected, id);
			}
		});

		smartDetailsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				if(table.getSelection()==null || table.getSelectionCount()!=1)
					return;

				TableItem selected = table.getSelection()[0];

				int id = (Integer) selected.getData(TABLE_COL_ID);

				// Opens the smart details window for the selected user id.
				new SmartUserDetails(NmpClientUserManager.this.shell,id);
			}
		});

		c.pack();

		// separator
		Label seperator3 = new Label(this.shell,SWT.SEPARATOR | SWT.HORIZONTAL);
		seperator3.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,3,1));

		// close button
		Button closeButton = new Button(this.shell, SWT.PUSH);
		closeButton.setText(al.bundle.getString("global.buttonClose"));
		closeButton.setLayoutData(new GridData(GridData.END,GridData.CENTER,false,false,3,1));
		closeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				shell.close();
			}
		});

		this.shell.pack();
		this.shell.open();
		// The bounds just after opening are the minimum size; for example, a window packed 800
		// wide and dragged to 600 is set back to 800.
		final Rectangle minRect = this.shell.getBounds();
		this.shell.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e){
				Rectangle rect = shell.getBounds();
				if(rect.width<minRect.width)
					shell.setBounds(rect.x,rect.y,minRect.width,rect.height);
				if(rect.height<minRect.height)
					shell.setBounds(rect.x,rect.y,rect.width,minRect.height);
			}
		});

		// Loading starts after open so the progress shell can be centered over the visible window.
		startDataLoadingThread();

		// Keeps dispatching events until the window is closed, so the constructor does not return
		// before that.
		while (!this.shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}

	}

	/**
	 * Clears all the fields in edit panel.
	 */
	private void clearFields(){
		// Called when the table selection becomes empty.
		txtName.setText("");
		txtSurname.setText("");
		txtEmail.setText("");
		txtLogin.setText("");
		txtPassword.setText("");
	}

	/**
	 * Hides the user group column for network account administrators.
	 */
	private void setViewMode(){

		// Called on the UI thread by the loader just before the rows are filled.
		int userRigths = ClientLoginManager.getInstance().getRights();

		// network account administrators don't see the user group column
		if(  UsersController.isActivityPermitted(userRigths, ActivityDefinitions.ACCOUNT_NETWORK))
		{
			// A zero width that cannot be resized hides the column without removing it, so cell
			// indexes stay the same.
			tblclmnUserGroup.setWidth(0);
			tblclmnUserGroup.setResizable(false);
		}
	}

	/**
	 * Combo rights for selection.
	 * @param rights
	 */
	private void setComboRigths(Combo rights){

		// ACCOUNT_NETWORK adds four levels and SUPER_ADMIN adds one more, so an account with both
		// sees five entries and one with neither sees none.
		int userRigths = ClientLoginManager.getInstance().getRights();

		if( UsersController.isActivityPermitted(userRigths, ActivityDefinitions.ACCOUNT_NETWORK) )
		{
			rights.add(al.bundle.getString("accessLevel.sysAdmin"));
			rights.add(al.bundle.getString("accessLevel.admin"));
			rights.add(al.bundle.getString("accessLevel.manager"));
			rights.add(al.bundle.getString("accessLevel.user"));
		}
		// super admin level
		if( UsersController.isActivityPermitted(userRigths, ActivityDefinitions.SUPER_ADMIN) )
		{
			rights.add("Super Admin");
		}
	}

	/**
	 * Adds user to user database.
	 * @param name
	 * @param surname
	 * @param email
	 * @param login
	 * @param password
	 * @param rights
	 */
	private void addUser(String name, String surname, String email, String login, String password, int rights){
		try {
			// A login already in use only produces the addUser_2 warning, and nothing is stored.
			if(UsersController.isUserLoginUnique(login)){

				DesEncrypter des = new DesEncrypter("nmp_server");
				// The password is encrypted before it is set on the Users object, so the entity
				// only ever holds the encrypted form.
				password = des.encrypt(password);

				Users user = new Users();

				// Stored text values pass through remoweMySQLSpecialCharacters; the new table row
				// below is built from the values as typed.
				user.setLogin(AdditionalFunctions.remoweMySQLSpecialCharacters(login));
				user.setPassword(password);
				user.setName(AdditionalFunctions.remoweMySQLSpecialCharacters(name));
				user.setSurname(AdditionalFunctions.remoweMySQLSpecialCharacters(surname));
				user.setEmail(AdditionalFunctions.remoweMySQLSpecialCharacters(email));
				user.setRights(rights);

				// With SO_ADMIN permission the new user joins the logged-in account's own smart
				// admin group; otherwise the group is null.
				SmartAdminGroup saGroup = null;
				if( UsersController.isActivityPermitted(ClientLoginManager.getInstance().getRights(), ActivityDefinitions.SO_ADMIN) ){
					saGroup = ClientLoginManager.getInstance().getUserObject().getSmartAdminGroup();
				}

				UsersController.addUser(user,saGroup);
				// The id is read back from the entity after UsersController.addUser; a value of
				// zero or below is treated as a failed insert.
				int id = user.getId();

				if(id<=0){
					MsgBox.displayBox(shell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"),
							al.bundle.getString("nmpClient.dbConnectionError"));
				} else {
					// The row is inserted at index 0 without reloading; last login and views stay
					// blank, and no LOGIN_TIME data is set.
					TableItem newItem = new TableItem(table,SWT.NONE,0);
					newItem.setText(new String[]{id+"",login,name,surname,email,
							ClientLoginManager.getInstance().userRights.get(rights),"",
							saGroup==null?"":saGroup.getName(),""});
					newItem.setData(TABLE_COL_ID,id);
					newItem.setData(TABLE_COL_RIGHTS,rights);
					newItem.setData(TABLE_COL_LOGIN,login);
				}
			} else {
				MsgBox.displayBox(shell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"),
						al.bundle.getString("message.addUser_2"));
			}
		} catch (Exception e) {
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"),al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
		}
	}

	/**
	 * Deletes selected user from database and elements in list.
	 */
	private void deleteUser(){
		// Acts only on exactly one selected row.
		if(table.getSelection()==null || table.getSelectionCount()!=1)
			return;

		TableItem selected = table.getSelection()[0];
		int id = (Integer) selected.getData(TABLE_COL_ID);
		String login = (String) selected.getData(TABLE_COL_LOGIN);

		try {
			// UsersController decides whether this account may be removed and receives the shell
			// and application logic for its own messages.
			if( UsersController.thisUserCanBeDeleted(id,shell, al) ){

				Users selectedUser = UsersController.getUserById(id);

				// Cells 2 and 3 hold name and surname; the question shows them in upper case.
				String userName = table.getSelection()[0].getText(2) + " "  + table.getSelection()[0].getText(3);
				int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Removing user",
						"Do you really want to remove the user: \n\t"+userName.toUpperCase()+" ?????");

				if (response == SWT.YES) {

					// If no user is found for the id, the database and the table are left
					// unchanged, but the device-list access entry for the login is still removed.
					if(selectedUser!=null){
						UsersController.deleteUser(selectedUser, shell, al);
						// Removes the selected row and then fires Selection so the buttons are
						// disabled and the fields cleared.
						shell.getDisplay().syncExec(new Runnable(){
							@Override
							public void run() {
								table.remove(table.getSelectionIndex());
								table.notifyListeners(SWT.Selection, null);
							}
						});
					}
					// remove from devices list too
					DevicesList.getDevicesListInstance().getLogicTree().deleteAclUser(login);
				}
			}

		} catch (NoResultException e) {
			// NoResultException gets a warning with the addUser_4 message instead of the database
			// error text.
			MsgBox.displayBox(shell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"),
					al.bundle.getString("message.addUser_4"));
		} catch (Exception e) {
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"),al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
		}
	}

	/**
	 * Starts thread that loads data to user list.
	 */
	private void startDataLoadingThread(){
		// The progress shell is opened on the UI thread before the worker starts.
		displayProgressIndicator(this.shell);
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// syncExec runs the fill on the UI thread while the worker waits, so the user
					// query itself runs on the UI thread.
					shell.getDisplay().syncExec(new Runnable(){
						@Override
						public void run() {
							setViewMode();
							table.notifyListeners(SWT.SetData, null);
						}
					});
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
				}
				// Reached on success and after an error, so the progress shell is closed in both
				// cases.
				closeProgressBar();
			}
		});
		t.start();
	}

	/**
	 * Progress shell; null until displayProgressIndicator runs.
	 */
	private Shell bar=null;

	/**
	 * Creates and opens progress indicator window.
	 * @param parentShell
	 */
	private void displayProgressIndicator(Shell parentShell)
	{
		bar = new Shell(parentShell,SWT.APPLICATION_MODAL | SWT.TOOL);
		bar.setLayout(new FillLayout());
		bar.setSize(160,20);
		// Centers the 160-wide bar horizontally: a parent at x=100 with width 800 gives
		// x=100+400-80=420; the top edge sits at the parent's vertical middle.
		bar.setLocation(parentShell.getLocation().x+parentShell.getSize().x/2-80,
				parentShell.getLocation().y+parentShell.getSize().y/2);
		new ProgressBar(bar,SWT.INDETERMINATE|SWT.SMOOTH|SWT.BORDER);
		bar.open();
	}

	/**
	 * Disposes of progress indicator window.
	 */
	private void closeProgressBar(){
		if(bar!=null && !bar.isDisposed()){
			// Disposal goes through syncExec because this is called from the worker thread.
			bar.getDisplay().syncExec(new Runnable(){
				@Override
				public void run() {
					bar.dispose();
				}
			});
		}
	}

	/**
	 * Column sort listener that keeps its own column index and direction; each column holds a
	 * separate instance.
	 */
	final class TableSortListenerFactory implements Listener{


		/**
		 * Compares cell text with the default locale's collator, so IDs sort as text: "10" comes
		 * before "9".
		 */
		private Collator col = Collator.getInstance(
				Locale.getDefault());


		private TableSortListenerFactory() {
			super();
		}

		public Listener getListener(){
			// Returns a fresh instance; the instance it is called on is not used further.
			return new TableSortListenerFactory();
		}

		private int colIndex = 0;
		/**
		 * Multiplier on the comparator result: -1 reverses the collator order and 1 keeps it.
		 */
		private int updown = -1;
		private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
			public int compare(TableItem t1, TableItem t2) {
				String v1 = t1.getText(colIndex);
				String v2 = t2.getText(colIndex);
				return col.compare(v1, v2)*updown;
			}
		};

		@Override
		public void handleEvent(Event e) {
			// set the sort column and direction
			TableColumn currentColumn = (TableColumn)e.widget;
			Table table = currentColumn.getParent();
			// Only events with detail 0 change the direction; items are re-sorted in every case.
			if(e.detail==0)
			{
				int sortDirection = table.getSortDirection();
				int newSortDirection = sortDirection==SWT.UP?SWT.DOWN:SWT.UP;
				// A first click on a column keeps updown at -1; a second click on the same column
				// switches it to 1 and flips the header arrow.
				if (currentColumn == table.getSortColumn())
				{
					updown = updown == 1?-1:1;
					table.setSortDirection(newSortDirection);
				}
				else
				{
					table.setSortDirection(sortDirection);
				}
				table.setSortColumn(currentColumn);
			}

			// find the column index
			colIndex = searchColumnIndex(currentColumn);

			// retrieve all items
			table.setRedraw(false);
			// Takes a snapshot of all items and sorts it by the clicked column's text.
			TableItem [] items = table.getItems();
			Arrays.sort(items,strComparator);

			// set the new order of items
			table.setItemCount(items.length);
			// Each pass inserts a copy at i and disposes the original: [A,B] sorted to [B,A]
			// becomes [B',A,B], then [B',A], then [B',A',A], then [B',A'].
			for (int i = 0; i<items.length; i++){
				TableItem item = new TableItem(table, SWT.NONE, i);
				item.setText(getData(items[i]));
				item.setData(TABLE_COL_ID, items[i].getData(TABLE_COL_ID));
				item.setData(TABLE_COL_RIGHTS, items[i].getData(TABLE_COL_RIGHTS));
				item.setData(TABLE_COL_LOGIN, items[i].getData(TABLE_COL_LOGIN));
				// All four keys are copied so the handlers still find them after sorting.
				item.setData(TABLE_COL_LOGIN_TIME, items[i].getData(TABLE_COL_LOGIN_TIME));
				items[i].dispose();
			}
			table.setRedraw(true);
		}

		/**
		 * Copies every cell text of an item, one entry per table column.
		 */
		private String[] getData(TableItem t){
			Table table = t.getParent();
			int colCount = table.getColumnCount();
			String[] s = new String[colCount];
			for(int i=0; i<colCount; i++){
				s[i]=t.getText(i);
			}
			return s;
		}

		/**
		 * Returns the position of the column in its table, or 0 when no column matches.
		 */
		private int searchColumnIndex(TableColumn currentColumn) {
			Table table = currentColumn.getParent();
			int in=0;
			for(int i=0;i<table.getColumnCount(); i++){
				if (table.getColumn(i)==currentColumn){
					in=i;
				}
			}
			return in;
		}

	}
}
