/*
 * A modal SWT dialog for editing one stored user account, looked up by database id. The
 * constructor decides admin mode from whether a table item was passed, then builds the window and
 * runs its own event loop until the dialog is disposed. After the window opens, a background
 * thread fetches the user while an indeterminate progress shell is shown, and fills the fields on
 * the UI thread. Apply stays disabled until that load succeeds; it then validates the input and
 * hands off to updateUser, which writes the edited currentUser back through UsersController and
 * closes the dialog.
 */
package com.selvevio.gui;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.controller.UsersController.ActivityDefinitions;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.Mode;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NmpClientAccountEditor {

	//Class fields
	private ApplicationLogic al=null;
	/**
	 * True only when a table item is passed; it unlocks name, surname, login and rights, hides the
	 * Smart Office entries in the rights combo, and is the only case in which the chosen rights
	 * are saved.
	 */
	private boolean admin=false;
	private int userDbId=-1;
	
	//Constructor
	public NmpClientAccountEditor(Shell parentShell, TableItem ti, int userDbId)
	{
		this.al=ApplicationLogic.getApplicationLogicInstance();
		if(ti!=null)
			admin=true;
		else 
			admin=false;
		this.userDbId=userDbId;
		// displayWindow runs a blocking event loop, so the constructor returns only after the
		// dialog has been closed.
		displayWindow(parentShell);
	}
	
	//GUI
		private Shell shell=null;
		private Text name=null, surname=null, email=null, login=null, password=null, retypedPassword=null;
		private Combo rights=null;
		private Button applyButton=null;
		
	//GUI metods
	private void displayWindow(Shell parentShell)
	{
		shell=new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		// The title depends on whether the account being edited belongs to the logged-in user.
		shell.setText((ClientLoginManager.getInstance().getUserDbId()==userDbId)?al.bundle.getString("nmpClient.tool.editAccount"):al.bundle.getString("button.editSelectedUser"));
		shell.setLayout(new GridLayout(2, true));
		 
		 //1 Name
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("label.userName"));
		 name=new Text(shell, SWT.BORDER);
		 GridData gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 name.setLayoutData(gd);
		 // Outside admin mode, only email and the two password fields can be edited.
		 name.setEnabled(admin);
		 
		 //2 Surname
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("label.userLastName"));
		 surname=new Text(shell, SWT.BORDER);
		 gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 surname.setLayoutData(gd);
		 surname.setEnabled(admin);
		 
		 //3 Separator
		 new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		 
		//4 Email
		 new Label(shell, SWT.NONE).setText("E-mail");
		 email=new Text(shell, SWT.BORDER);
		 gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 email.setLayoutData(gd);
		 
		//5 Separator
		 new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));    
		 
		//6 Login
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("nmpClient.loginPrompt.login"));
		 login=new Text(shell, SWT.BORDER);
		 gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 login.setLayoutData(gd);
		 login.setEnabled(admin);
		 
		//7 Password
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("login.password"));
		 password=new Text(shell, SWT.BORDER | SWT.PASSWORD );
		 gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 password.setLayoutData(gd);
		 
		 //8 Retype password
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("label.retypePass"));
		 retypedPassword=new Text(shell, SWT.BORDER | SWT.PASSWORD);
		 gd=new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		 gd.widthHint=120;
		 retypedPassword.setLayoutData(gd);
		 
		 //9 Separator
		 new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		 
		 //10 Rights
		 new Label(shell, SWT.NONE).setText(al.bundle.getString("login.level"));
		 rights=new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		 
		 //TODO Hardcoded -> make dynamic
		 setComboRigths(rights);
		 
		 rights.setEnabled(admin);
		 
		 //11 Separator
		 new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		 
		 
		 //12 bottom buttons
		 applyButton=new Button(shell, SWT.PUSH);
		 applyButton.setText(al.bundle.getString("global.buttonApply"));
		 applyButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		 // Enabled only after the background load has filled the fields, so Apply cannot run
		 // before currentUser is set.
		 applyButton.setEnabled(false);
		 applyButton.addSelectionListener(new SelectionAdapter()
		 {
			public void widgetSelected(SelectionEvent e)
			{
				int rigthsValue=rights.getSelectionIndex();
				// The index is shifted by 5 when the logged-in rights are 4 or more; for example,
				// selection index 1 becomes 6. Only unvalidateLogin receives this value, while
				// updateUser derives the rights from the combo text instead.
				rigthsValue+=((ClientLoginManager.getInstance().getRights()>=4)?5:0);
				
				// Login, name, surname and email must all be non-empty. The password may stay
				// blank, in which case updateUser keeps the stored one.
				if(!login.getText().equals("") && !name.getText().equals("") && !surname.getText().equals("") && !email.getText().equals(""))
				{
					// The passwords are compared before the login check, so a mismatch is reported
					// first.
					if(!password.getText().equals(retypedPassword.getText()))
					{
						MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("message.editPassword"));
					}
					else
					{
						if(UsersController.unvalidateLogin(login.getText(), rigthsValue))
						{
							MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), String.format("Login \"%s\" is forbidden.\n\n -login can't be longer than 32 characters.\nOR\n -conflict with device accounts", login.getText()));
						}
						else
							updateUser();
					}
				}
				else
				{
					MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("message.fillAllFields"));
				}
			}
		 });
		
		 Button closeButton=new Button(shell, SWT.PUSH);
		 closeButton.setText(al.bundle.getString("global.buttonClose"));
		 closeButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		 closeButton.addSelectionListener(new SelectionAdapter()
		 {
			public void widgetSelected(SelectionEvent e)
			{
				shell.close();
			}
		 });
		 // The shell is packed and opened before loading starts, so the progress shell can be
		 // centred on the dialog's final size.
		 shell.pack();
		 shell.open();
		 
		 startDataLoadingThread();
		 
		 
		 // A local event loop keeps this dialog responsive and blocks the caller until the dialog
		 // is disposed.
		 while(!shell.isDisposed())
			    if(!shell.getDisplay().readAndDispatch())
			      shell.getDisplay().sleep();
	}
	
	/**
	 * Entries are appended in a fixed order, each group gated by permission checks. For example,
	 * with ACCOUNT_NETWORK and SUPER_ADMIN in admin mode, the combo holds the four native levels
	 * followed by Super Admin, five entries in all.
	 */
	private void setComboRigths(Combo rights)
	{
		int userRigths=ClientLoginManager.getInstance().getRights();
		//Native
		if(UsersController.isActivityPermitted(userRigths, ActivityDefinitions.ACCOUNT_NETWORK))
		{
			rights.add(al.bundle.getString("accessLevel.sysAdmin"));
			rights.add(al.bundle.getString("accessLevel.admin"));
			rights.add(al.bundle.getString("accessLevel.manager"));
			rights.add(al.bundle.getString("accessLevel.user"));
		}
		
		//Smart Building manager
		if(!admin && UsersController.isActivityPermitted(userRigths, ActivityDefinitions.ACCOUNT_SMART))
		{
			rights.add("Smart Office Admin");
			rights.add("Smart Office User");
			if(UsersController.isActivityPermitted(userRigths, ActivityDefinitions.SO_SYSADMIN) ||
					UsersController.isActivityPermitted(userRigths,ActivityDefinitions.SUPER_ADMIN))
				rights.add("Smart Office Sysadmin");
		}
		
		if(UsersController.isActivityPermitted(userRigths, ActivityDefinitions.SUPER_ADMIN))
		{
			rights.add("Super Admin");
		}
		
		if(!admin)
		{
			if(UsersController.isActivityPermitted(userRigths, ActivityDefinitions.ACCOUNT_SMART))
			{
				rights.add("Smart Office Web User");
			}
		}
	}
	
	/**
	 * Written by the loading thread and later read on the UI thread by updateUser.
	 */
	protected Users currentUser;
	
	private void startDataLoadingThread()
	{
		displayProgressIndicator(shell);
		// The database lookup runs off the UI thread; widget updates go through syncExec because
		// SWT widgets may only be touched on their display thread.
		Thread t=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				
				try
				{
					currentUser=UsersController.getUserById(userDbId);
					if(currentUser!=null)
					{
						// Copied into a final local so the inner Runnable can read it.
						final int rightsVal=currentUser.getRights();
						
						shell.getDisplay().syncExec(new Runnable()
						{
							@Override
							public void run()
							{
								NmpClientAccountEditor.this.name.setText(currentUser.getName());
								NmpClientAccountEditor.this.surname.setText(currentUser.getSurname());
								NmpClientAccountEditor.this.email.setText(currentUser.getEmail());
								NmpClientAccountEditor.this.login.setText(currentUser.getLogin());
								// userRights maps the stored level to its display name, and
								// findAndSelect selects the matching combo entry.
								String accountName=ClientLoginManager.getInstance().userRights.get(rightsVal);
								SwtHelper.findAndSelect(rights, accountName,Mode.EDIT);
								NmpClientAccountEditor.this.applyButton.setEnabled(true);
							}
						});
					}
					else
					{
						MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError"));
					}
				}
				catch(Exception e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
				}
				// Reached after success, a missing user or an exception, so the progress shell is
				// always closed.
				closeProgressBar();
			}
		});
		t.start();
		
	}
	
	//Progress indicator
	private Shell bar=null;
	private void displayProgressIndicator(Shell parentShell)
	{
		bar = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TOOL);
		bar.setLayout(new FillLayout());
		bar.setSize(160 , 20);
		// Centred horizontally using half the 160-pixel width. For a parent at x=100 with width
		// 300, the result is 100+150-80=170.
		bar.setLocation(parentShell.getLocation().x+parentShell.getSize().x/2-80, parentShell.getLocation().y+parentShell.getSize().y/2);
		new ProgressBar(bar, SWT.BORDER | SWT.INDETERMINATE | SWT.SMOOTH);
		bar.open();
	}
	
	private void closeProgressBar()
	{
		// The disposal check runs on the calling thread, and the dispose itself is marshalled onto
		// the UI thread.
		if(bar!=null && !bar.isDisposed())
		{
			bar.getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					bar.dispose();
				}
			});
		}
	}

	//Shared methods
	private void updateUser()
	{
		try
		{
			// The highest level is 7 in an SBM release and 0 otherwise.
			int highestUserLevel=ReleaseInfo.getReleaseInfo().isSBM() ? 7 : 0;
			// Counts how many users currently hold that highest level.
			int countAdmins=UsersController.getCountUsers("WHERE e.rights="+highestUserLevel);
			int newRights=UsersController.getUserAccessLevel(rights.getText());		

			// Prevents demoting the last highest-level user. For example, with a count of 1,
			// current rights 7 and new rights 3, a message is shown instead of saving.
			if(countAdmins==1 && newRights!=highestUserLevel && currentUser.getRights()==highestUserLevel)
			{
				MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("message.addUser_3"));
			}
			else if(this.currentUser==null || newRights==-1)
			{
				MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError"));
			}
			else
			{
				String loginClear=AdditionalFunctions.remoweMySQLSpecialCharacters(login.getText());
				// The login is accepted when it is unchanged or not used by anyone else.
				if(this.currentUser.getLogin().equals(loginClear) || UsersController.isUserLoginUnique(loginClear))
				{
					if(!this.password.getText().equals(""))
					{
						DesEncrypter des=new DesEncrypter("nmp_server");
						String pass=des.encrypt(this.password.getText());
						// The change time is stamped and the change request cleared only when the
						// new encrypted value differs from the stored one, so re-entering the same
						// password leaves both untouched.
						if(!pass.equals(this.currentUser.getPassword()))
						{
							currentUser.setLast_password_change_time(Timestamp.valueOf(LocalDateTime.now()));
							currentUser.setPass_change_request(false);
						}
						
						this.currentUser.setPassword(pass);
					}
					this.currentUser.setLogin(AdditionalFunctions.remoweMySQLSpecialCharacters(this.login.getText()));
					this.currentUser.setName(AdditionalFunctions.remoweMySQLSpecialCharacters(this.name.getText()));
					this.currentUser.setSurname(AdditionalFunctions.remoweMySQLSpecialCharacters(this.surname.getText()));
					this.currentUser.setEmail(AdditionalFunctions.remoweMySQLSpecialCharacters(this.email.getText()));
					// Group cleanup only applies in admin mode on SBM releases, and it compares
					// the new rights against the old ones before they are overwritten.
					if(admin && ReleaseInfo.getReleaseInfo().isSBM())
					{
					   // When the user loses the smart admin group capability, the user's groups
					   // and smart admin group are both cleared. Losing SO_ADMIN while the user
					   // held SO_USER or SO_WEB_USER clears only the groups.
					   if(!UsersController.isActivityPermitted(newRights,ActivityDefinitions.CONTAIN_SMARTADMINGROUP) && UsersController.isActivityPermitted(currentUser.getRights(),ActivityDefinitions.CONTAIN_SMARTADMINGROUP))
					   {
						   currentUser.getUserGroups().clear();
						   currentUser.setSmartAdminGroup(null);
					   }  
					   else if(!UsersController.isActivityPermitted(newRights,ActivityDefinitions.SO_ADMIN) && (UsersController.isActivityPermitted(currentUser.getRights(),ActivityDefinitions.SO_USER) || UsersController.isActivityPermitted(currentUser.getRights(),ActivityDefinitions.SO_WEB_USER)))
					   {
						   currentUser.getUserGroups().clear();
					   }
					}
					// Outside admin mode the stored rights are left unchanged, whatever the combo
					// shows.
					if(admin)
					    this.currentUser.setRights(newRights);
					UsersController.updateUser(this.currentUser);
					// The dialog closes only after a save that did not throw.
					shell.close();
				}
				else
					MsgBox.displayBox(shell, 8, al.bundle.getString("info.txt1150"), al.bundle.getString("message.addUser_2"));
			}
		}
		catch(Exception e)
		{
			// Any failure leaves the dialog open and adds the exception message to the error text.
			MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
		}
	}
}
