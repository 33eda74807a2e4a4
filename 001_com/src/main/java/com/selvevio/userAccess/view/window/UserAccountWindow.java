/*
 * Modal SWT dialog that creates a user account when given null or edits an existing one, and
 * returns the saved Users object or null. displayWindow builds the form, fills it through setData,
 * then runs a local event loop until the shell is disposed. The Apply handler checks the input and
 * calls applyUser, which writes the fields onto the user and stores it through UsersController. A
 * close listener drops the user unless applyUser set saveObject, and that is how the return value
 * tells a save from a cancel.
 */
package com.selvevio.userAccess.view.window;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.gui.MsgBox;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

public class UserAccountWindow 
{
	private Users user = null;
	/**
	 * Defaults to true, so a new user (null) or another person's account gets every field enabled.
	 */
	private boolean admin = true;

	public UserAccountWindow( Shell parentShell, Users user )
	{
		this.user = user;
		
		//users editing their own account cannot change name, login or rights
		if( user != null && user.getId() == ClientLoginManager.getInstance().getUserDbId() )
		{
			this.admin = false;
		}
	}

	private Shell shell = null;
	private Text name = null;
	private Text surname = null;
	private Text email = null;
	private Text login = null;
	private Text password = null;
	private Text retypedPassword = null;
	private Button passwordChangeRequest = null;
	private Combo rights;
	private Button applyButton;

	/**
	 * Set only at the end of a successful applyUser; the close listener reads it to decide whether
	 * displayWindow returns the user or null.
	 */
	protected boolean saveObject = false;

	public Users displayWindow( Shell parentShell )
	{
		shell = new Shell( parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if( user == null )
		{
			shell.setText( Localization.UsersWindow_2 );
		}
		else
		{
			// The title tells editing one's own account apart from editing another user's.
			shell.setText( ClientLoginManager.getInstance().getUserDbId()== user.getId() ? Localization.UsersWindow_3 : Localization.UsersWindow_4 );
		}
		// Two equal-width columns: each label is followed by its field, and the separators span
		// both columns.
		shell.setLayout( new GridLayout( 2, true ) );
		shell.setImage( parentShell.getImage() );

		//UserName
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_5 );
		name = new Text( shell, SWT.BORDER );
		GridData gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		name.setLayoutData(  gd );
		name.setEnabled( admin );

		//User Surname
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_6 );
		surname = new Text( shell, SWT.BORDER );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		surname.setLayoutData(  gd );
		surname.setEnabled( admin );
		
		//Separator
		Label sep = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false, 2, 1 ) );
		
		//User email
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_7 );
		email = new Text( shell, SWT.BORDER );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		email.setLayoutData(  gd );
		
		//Separator
		sep = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false, 2, 1 ) );

		//Login
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_8 );
		login = new Text( shell, SWT.BORDER );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		login.setLayoutData(  gd );
		login.setEnabled( admin );

		
		//Password
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_9 );
		password = new Text( shell, SWT.BORDER | SWT.PASSWORD );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		password.setLayoutData(  gd );

		//Retyped password
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_10 );
		retypedPassword = new Text( shell, SWT.BORDER | SWT.PASSWORD );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		gd.widthHint = 120;
		retypedPassword.setLayoutData(  gd );
		
		new Label( shell, SWT.NONE ).setText( Localization.UserAccountWindow_0 );
		passwordChangeRequest = new Button(shell, SWT.CHECK );
		gd = new GridData( SWT.BEGINNING, GridData.CENTER, false, false );
		passwordChangeRequest.setLayoutData( gd );

		
		//Separator
		sep = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false, 2, 1 ) );
		
		//User Rights
		new Label( shell, SWT.NONE ).setText( Localization.UsersWindow_11 );
		rights = new Combo( shell, SWT.BORDER | SWT.READ_ONLY );
		// Filled before setData runs, because setData picks the entry that matches the user's
		// current rights by its text.
		setComboRigths();
		rights.setEnabled( admin );
		
		//Separator
		sep = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false, 2, 1 ) );

		//Apply
		applyButton = new Button( shell, SWT.PUSH );
		applyButton.setText( user == null ? Localization.UsersWindow_12 : Localization.UsersWindow_13 );
		applyButton.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		applyButton.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				// A negative access level is handled like an empty required field in the check
				// below.
				int rigthsValue = UsersController.getUserAccessLevel( rights.getText() );
				// A password is required only for a new user; for an existing user an empty
				// password field keeps the stored one (see applyUser).
				if( login.getText().equals( "" ) ||
					name.getText().equals( "" ) ||
					surname.getText().equals( "" ) ||
					email.getText().equals( "" ) ||
					( user == null && password.getText().equals( "" ) ) ||
					rigthsValue < 0 )
				{
					MsgBox.displayBox( shell, SWT.ICON_ERROR, Localization.UsersWindow_19, Localization.UsersWindow_20 );
				}
				else if( !password.getText().equals( retypedPassword.getText() ) )
				{
					// Reached when the two password fields differ; two empty fields count as equal
					// and pass.
					MsgBox.displayBox( shell, SWT.ICON_ERROR, Localization.UsersWindow_21, Localization.UsersWindow_22);
				}
				else
				{
					// A true result from unvalidateLogin rejects the login for the chosen rights
					// and keeps the dialog open.
					if( UsersController.unvalidateLogin( login.getText(), rigthsValue ) == true )
					{
						MsgBox.displayBox( shell, SWT.ICON_ERROR, Localization.UsersWindow_23,
								Localization.UsersWindow_24+"\n\n" +
								" -"+Localization.UsersWindow_26 +"\n"+
								Localization.UsersWindow_28 +"\n" +
								" -"+Localization.UsersWindow_30
								);
					}
					else
					{
						// Uniqueness is checked only when creating a user; when editing, the
						// existing login is not checked here.
						if( user == null && !UsersController.isUserLoginUnique( login.getText() ) )
						{
							//username already exists, cannot use that
							MsgBox.displayBox( shell, SWT.ICON_WARNING, Localization.UsersWindow_31, Localization.UsersWindow_32 );
						}
						else
						{
							// The shell closes after applyUser even if it failed; saveObject is
							// then still false, so displayWindow returns null.
							applyUser( rigthsValue );
							shell.close();
						}
					}
				}
			}
		});

		//Close
		Button closeButton = new Button( shell, SWT.PUSH);
		closeButton.setText( Localization.UsersWindow_33 );
		closeButton.setLayoutData( new GridData( SWT.FILL, GridData.CENTER, true, false ) );
		closeButton.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent arg0 )
			{
				shell.close();
			}
		});

		// setData needs all widgets and the filled rights combo, and the close listener is added
		// before the shell opens so every close passes through it.
		setData();
		setListeners();
		shell.setDefaultButton( applyButton );
		shell.pack();
		shell.open();
		// Local event loop: it blocks the caller until the shell is disposed by Apply, Close or
		// the window trim, and keeps dispatching events meanwhile.
		while( !shell.isDisposed() )
		{
			if ( !shell.getDisplay().readAndDispatch() )
				shell.getDisplay().sleep();
		}

		// Holds the saved object, or null if the close listener cleared it.
		return user;
	}

	private void setListeners()
	{
		shell.addShellListener( new ShellAdapter()
		{
			@Override
			public void shellClosed( ShellEvent e )
			{
				// Covers every way of closing, including the Apply path after a failed save.
				if( !saveObject )
				{
					user = null;
				}
			}
		});

	}

	/**
	 * Runs only for an existing user. It copies the stored fields into the form and selects the
	 * rights entry whose text equals the name mapped from the user's rights code. If no entry
	 * matches, for example because the logged-in user may not grant that level, the combo stays
	 * unselected.
	 */
	private void setData()
	{
		if( user != null )
		{
			//init values
			name.setText( user.getName() );
			surname.setText( user.getSurname() );
			email.setText( user.getEmail() );
			login.setText( user.getLogin() );
			passwordChangeRequest.setSelection( user.isPassword_change_request() );
			int index = 0;
			String accessName = ClientLoginManager.getInstance().userRights.get( user.getRights() );
			UsersController.getUserAccessLevel( rights.getText());
			for( String item : rights.getItems() )
			{
				if( item.equals( accessName ) )
				{
					rights.select( index );
					break;
				}
				
				index++;
			}
		}
	}

	/**
	 * Writes the form onto the user, creating one when it is null, then stores it. Any exception
	 * shows an error box and leaves saveObject false.
	 */
	private void applyUser( int rigthsValue )
	{
		try
		{
			if( user == null )
			{
				user = new Users();
			}
			
			DesEncrypter des = new DesEncrypter( "nmp_server" );
			// An empty password field keeps the existing stored password; otherwise the new one is
			// stored encrypted.
			if( !password.getText().isEmpty() )
			{
				String hPassword = des.encrypt( password.getText() );
				user.setPassword( hPassword );
			}
			
			//manage set values
			user.setLogin( AdditionalFunctions.remoweMySQLSpecialCharacters( login.getText() ) );
			user.setName( AdditionalFunctions.remoweMySQLSpecialCharacters( name.getText() ) );
			user.setSurname( AdditionalFunctions.remoweMySQLSpecialCharacters( surname.getText() ) );
			user.setEmail( AdditionalFunctions.remoweMySQLSpecialCharacters( email.getText() ) );
			user.setRights( rigthsValue );
			user.setPass_change_request( passwordChangeRequest.getSelection() );
			
			//Smart Admin relation
			SmartAdminGroup saGroup = null;
			// If the logged-in user holds SO_ADMIN, that user's own SmartAdmin group is passed to
			// addUser. Otherwise, when the chosen rights grant none of the SmartOffice roles, the
			// edited user's SmartAdmin group and user groups are cleared. saGroup is used only
			// when adding, not when updating.
			if( UsersController.isActivityPermitted( ClientLoginManager.getInstance().getRights(), UsersController.ActivityDefinitions.SO_ADMIN ) )
			{
				saGroup = ClientLoginManager.getInstance().getUserObject().getSmartAdminGroup();
			}
			else if( !UsersController.isActivityPermitted( rigthsValue, UsersController.ActivityDefinitions.SO_ADMIN ) &&
					 !UsersController.isActivityPermitted( rigthsValue, UsersController.ActivityDefinitions.SO_USER ) &&
					 !UsersController.isActivityPermitted( rigthsValue, UsersController.ActivityDefinitions.SO_WEB_USER ) )
			{
				user.setSmartAdminGroup( null );
				user.getUserGroups().clear();
			}
	
			// A null id selects addUser; any other id selects updateUser.
			if( user.getId() == null )
			{
				UsersController.addUser( user, saGroup );
			}
			else
			{
				UsersController.updateUser( user );
			}
			saveObject = true;
		}
		catch( Exception e )
		{
			MsgBox.displayBox( shell, SWT.ICON_ERROR, Localization.UsersWindow_35, Localization.UsersWindow_36+"\n\n" + e.getMessage() );
		}
	}
	
	/**
	 * Offers only the levels the logged-in user may grant: the four network levels with
	 * ACCOUNT_NETWORK, and the SmartOffice levels with ACCOUNT_SMART. Sysadmin is added only with
	 * SO_SYSADMIN or SUPER_ADMIN, and Super Admin only with SUPER_ADMIN. For example, a user
	 * permitted ACCOUNT_SMART and none of the other checked activities sees Smart Office Admin,
	 * Smart Office User and Smart Office Web User.
	 */
	private void setComboRigths()
	{
		int userRigths = ClientLoginManager.getInstance().getRights();
		ApplicationLogic applicationLogic = ApplicationLogic.getApplicationLogicInstance();
	
		if( UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.ACCOUNT_NETWORK) )
		{
			rights.add( applicationLogic.bundle.getString("accessLevel.sysAdmin" ) );
			rights.add( applicationLogic.bundle.getString("accessLevel.admin" ) );
			rights.add( applicationLogic.bundle.getString("accessLevel.manager" ) );
			rights.add( applicationLogic.bundle.getString("accessLevel.user" ) );
		}

		if( UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.ACCOUNT_SMART) )
		{
			rights.add( "Smart Office Admin" );
			rights.add( "Smart Office User" );
			if( UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.SO_SYSADMIN) ||
				UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.SUPER_ADMIN) )
			{
				rights.add( "Smart Office Sysadmin" );
			}
		}
		
		if( UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.SUPER_ADMIN) )
		{
			rights.add( "Super Admin" );
		}

		// Web User is added last, after Super Admin, in a separate check on the same ACCOUNT_SMART
		// permission; setData matches entries by text, so their position does not matter to it.
		if( UsersController.isActivityPermitted( userRigths, UsersController.ActivityDefinitions.ACCOUNT_SMART) )
		{
			rights.add( "Smart Office Web User" );
		}
	}
}
