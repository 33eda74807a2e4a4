/*
 * Runs a modal SWT dialog that creates, edits or displays a ServiceObject. The object holds a name
 * and description, an Active/Inactive state, a Details tab of contact fields, and a horizontal
 * chain of part panels that the user can insert, delete and reorder. openGUI builds the widgets,
 * wires the listeners, loads any existing object through guiMode, then runs the event loop until
 * the shell is disposed and returns serviceObj. The lists cmpParts and btnInserts and the counter
 * partsCounter are shared by every part operation and must stay in step with the order of
 * cmpMainParts' children. On Add or Save, checkFieldsData validates, then saveObject copies the
 * fields and gathers each part's object in on-screen order.
 */
package com.selvevio.tools.services.view.service;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import com.selvevio.tools.services.logic.VerifyServiceDevice;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.PassiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.logic.objects.UserInformationObject;
import com.selvevio.tools.services.view.ServicesMainTab;
import com.selvevio.tools.services.view.service.composites.ActiveDeviceComposite;
import com.selvevio.tools.services.view.service.composites.CabelComposite;
import com.selvevio.tools.services.view.service.composites.ChooserComposite;
import com.selvevio.tools.services.view.service.composites.PassiveDeviceComposite;
import com.selvevio.tools.services.view.service.composites.ServiceComposite;
import com.selvevio.tools.services.view.service.composites.UserInformationComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ServiceWindow  {
	
	// GUI
	private Shell shell;
	/**
	 * Set on each call of openGUI. It decides which buttons exist (Add only in ADD, Save only in
	 * EDIT), whether insert buttons and per-part controls are built (not in VIEW) and whether
	 * existing data is loaded (every mode but ADD).
	 */
	private Mode windowMode;
	private TabFolder tabFolder;
	private Composite compositeRadio, cmpMainParts, detailsComposite;
	private ScrolledComposite partsSc;
	private Button btnCancel, btnAdd, btnSave ;
	private Text txtName, txtDescription, txtCustomer, txtClassOfService , txtContactName, txtAddressLocation, 
				txtTelephone, txtFax, txtEmail, txtUserField;
	private Label lblError ;
	
	public enum PartType {
		CABLE,
	    PASSIVE,
	    ACTIVE;
	}

	/**
	 * Direction a part moves in movePart: LEFT swaps it with its left neighbour, RIGHT with its
	 * right one.
	 */
	public enum Direction 
	{
		LEFT,
		RIGHT;
	}

	
	/**
	 * One radio button per service state, filled in openGUI; the shared radio listener scans this
	 * map to find the selected button.
	 */
	private EnumMap<ServicesMainTab.ServiceMode, Button> radios = new EnumMap<ServicesMainTab.ServiceMode, Button>( ServicesMainTab.ServiceMode.class ) ;
	
	//Object and string fields
	private ServicesMainTab.ServiceMode radioBtnSelect ;
	/**
	 * Number of part panels, kept equal to cmpParts.size() by insertNewPart, LoadNewPart and
	 * deletePart. It sizes the grid at partsCounter*2+2 columns, or partsCounter*2 in VIEW.
	 */
	private int partsCounter = 0 ;
	/**
	 * Packed shell size recorded right after shell.pack(); the resize listener holds the height at
	 * const_height and keeps the width at least minShellWidth.
	 */
	private int const_height, minShellWidth ;
	/**
	 * Insert buttons in visual order. Outside VIEW there is one more button than there are parts,
	 * and a click inserts a part at the clicked button's position in this list.
	 */
	ArrayList<Button> btnInserts = new ArrayList<Button>() ;
	/**
	 * Part panels in left-to-right order; insert, move and delete keep this list matching their
	 * order among cmpMainParts' children, and saveObject collects parts in this order.
	 */
	ArrayList<Composite> cmpParts = new ArrayList<Composite>() ;
	ArrayList<String> partsId = new ArrayList<String>() ;
	
	
	
	/**
	 * Images loaded for this dialog; shellClosed disposes every entry, so nothing here may use
	 * them after the shell closes.
	 */
	private ArrayList<Image> arrayImages = new ArrayList<Image>() ;
	
	//data fields
	private String[] cableNames ;
	/**
	 * Result of the dialog: the object passed in, a new one built by saveObject in ADD mode, or
	 * null after Cancel.
	 */
	private ServiceObject serviceObj ;

	/**
	 * Without an object the state radio defaults to INACTIVE; with one, its saved mode preselects
	 * the radio, and loadDataToGui later fills the fields from it.
	 */
	public ServiceWindow( ServiceObject serviceObj ) {
		super() ;
		
		if ( serviceObj == null ) {
			this.serviceObj = null ;
			radioBtnSelect = ServicesMainTab.ServiceMode.INACTIVE ;
		} else {
			this.serviceObj = serviceObj ;
			radioBtnSelect = serviceObj.getMode();
		}
		
	}

	/*
	 * OPEN THE GUI
	 */
	
	public ServiceObject openGUI( Shell parent, Mode mode )  {
		// Create the gui
		
		this.windowMode = mode ;
		
		// APPLICATION_MODAL blocks the rest of the application while the dialog is open; openGUI
		// itself also blocks, because it runs its own event loop below until the shell is
		// disposed.
		shell = new Shell( parent, SWT.RESIZE | SWT.CLOSE | SWT.APPLICATION_MODAL ) ;
		shell.setText( "Service manager" ) ;
		// Five columns: full-width rows span all 5, and the bottom row splits into the error label
		// (3) and the button box (2).
		GridLayout gl_shell = new GridLayout( 5, false ) ;
		
		shell.setLayout( gl_shell );
		shell.setImage( parent.getImage() ) ;
		
		//GUI Details
		Composite compositeFirstLine = new Composite( shell, SWT.NONE ) ;
		GridLayout gl = new GridLayout( 4 , false ) ;
		
		gl.horizontalSpacing  = 32 ;
		gl.marginWidth = 16 ; 
		
		compositeFirstLine.setLayout( gl ) ;
		compositeFirstLine.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 5, 1 ) ) ;
		
		// utility for layout
		Composite compositeNameType = new Composite( compositeFirstLine, SWT.NONE ) ;
		// Three equal columns: the name label takes one and its text field two, and the blank
		// label spans all three to leave an empty row before the state radios.
		compositeNameType.setLayout( SwtHelper.gridLayoutNoSpacing( 3, true ) ) ;
		compositeNameType.setLayoutData( new GridData( SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1 ) ) ;

			Label lblName = new Label( compositeNameType, SWT.NONE ) ;
			lblName.setText( "Name: " ) ;
			lblName.setLayoutData( new GridData( SWT.BEGINNING, SWT.TOP, false, false ) ) ;
			
			txtName = new Text( compositeNameType, SWT.BORDER ) ;
			txtName.setTextLimit( 250 ) ;
			txtName.setLayoutData( new GridData( SWT.FILL, SWT.TOP, false, false, 2, 1 ) ) ;
	
			//set the text data
			SwtHelper.setTextData( txtName, FieldType.STRING, "Name can't be empty", null ) ;
			
			//empty space
			Label lblSpace0 = new Label( compositeNameType, SWT.NONE ) ;
			lblSpace0.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, false, false, 3, 1 ) ) ;
			
			Label lblCableType = new Label( compositeNameType, SWT.NONE ) ;
			lblCableType.setText( "State: " ) ;
			
				compositeRadio = new Composite( compositeNameType, SWT.NONE ) ;
				compositeRadio.setLayout( new RowLayout() ) ;
				compositeRadio.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, false, false, 2, 1 ) ) ;
				
					//Active button
					radios.put( ServicesMainTab.ServiceMode.ACTIVE, new Button( compositeRadio , SWT.RADIO ) ) ;
					radios.get( ServicesMainTab.ServiceMode.ACTIVE ).setText("Active") ;
					//Inactive button
					radios.put( ServicesMainTab.ServiceMode.INACTIVE, new Button( compositeRadio , SWT.RADIO ) ) ;
					radios.get( ServicesMainTab.ServiceMode.INACTIVE ).setText("Inactive") ;
					
				// EnumMap.get returns null for any mode other than the two keys put just above, so
				// radioBtnSelect must be ACTIVE or INACTIVE here.
				radios.get( radioBtnSelect ).setSelection( true ) ;
		
		//Description 
		Label lblDescription = new Label( compositeFirstLine, SWT.NONE ) ;
		lblDescription.setText( "Description: " ) ;
		lblDescription.setLayoutData( new GridData( SWT.BEGINNING, SWT.TOP, false, false, 1, 1 ) ) ;
		
		txtDescription = new Text( compositeFirstLine, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL ) ;
		txtDescription.setTextLimit( 250 ) ;
		GridData gd  = new GridData( GridData.FILL_BOTH ) ;
		// Five text lines tall; the multi-line fields on the Details tab use the same sizing.
		gd.heightHint = 5 * txtDescription.getLineHeight() ;
		gd.widthHint = 196 ;
		txtDescription.setLayoutData( gd ) ;
		
		SwtHelper.setTextData( txtDescription, FieldType.STRINGNULL, null, null ) ;
		
		//	Seperator	
		Label lblSpace = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL ) ;
		lblSpace.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 5, 1 ) ) ;
		lblSpace.setBackground( shell.getDisplay().getSystemColor( SWT.COLOR_RED ) ) ;
		
		
		// Tab folder
		tabFolder = new TabFolder( shell, SWT.NULL ) ;
		// The tab folder is the only row that grabs extra space, so resizing the shell widens the
		// parts and details areas.
		tabFolder.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 5, 1 ) ) ;
		
		// Tab item
		TabItem tabItemParts = new TabItem( tabFolder, SWT.NULL ) ;
		tabItemParts.setText( "Network view" );
		
			Composite parts = new Composite( tabFolder, SWT.NONE ) ;
			
			//Create the panel
			partsComposite( parts ) ;
		
			tabItemParts.setControl( parts ) ;
			
		//Tab item
		TabItem tabItemInfo = new TabItem( tabFolder, SWT.NULL ) ;
		tabItemInfo.setText( "Details" ) ;
		
			detailsComposite = new Composite( tabFolder, SWT.NONE ) ;
				// In VIEW mode, SwtHelper.swtViewMode later makes this composite's children
				// read-only as a group.
				infoComposite( detailsComposite ) ;
				
			tabItemInfo.setControl( detailsComposite ) ;
			
		//Seperator
		Label lblSpace2 = new Label( shell, SWT.SEPARATOR | SWT.HORIZONTAL ) ;
		lblSpace2.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 5, 1 ) ) ;
		
		//Error field
		lblError = new Label( shell, SWT.NONE ) ;
		// Spans three of the five columns so the button box fits beside it on the same row.
		lblError.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 3, 1 ) ) ;
		lblError.setBackground( shell.getDisplay().getSystemColor( SWT.COLOR_WHITE ) ) ;
		lblError.setForeground( shell.getDisplay().getSystemColor( SWT.COLOR_RED ) ) ;
		
		//Button Composite
		Composite compositeButtons = new Composite( shell, SWT.PUSH ) ;
		compositeButtons.setLayout( new FillLayout() ) ;
		compositeButtons.setLayoutData( new GridData( SWT.RIGHT, SWT.TOP, false, false, 2, 1 ) ) ;
		
		//add images
		SwtHelper.addImage( "/images/app_img/message_warning2.png", arrayImages ) ;
		SwtHelper.addImage( "/images/app_img/message_error2.png", arrayImages ) ;
		
		// At most one of Add and Save is built; in VIEW neither is, which leaves only Cancel.
		if ( mode == Mode.ADD ) {
			btnAdd = new Button( compositeButtons, SWT.PUSH ) ;
			btnAdd.setText( "Add" ) ;
			btnAdd.setImage( SwtHelper.addImage( "/images/app_img/navigate_plus.png", arrayImages ) ) ;
		} 
		
		if ( mode == Mode.EDIT ) {
			btnSave = new Button( compositeButtons, SWT.PUSH ) ;
			btnSave.setText( "Save" ) ;
			btnSave.setImage( SwtHelper.addImage( "/images/app_img/floppy_disk_blue.png", arrayImages ) ) ;
		} 	
		
		btnCancel = new Button( compositeButtons, SWT.PUSH ) ;
		btnCancel.setText( "Cancel" ) ;
		btnCancel.setImage( SwtHelper.addImage( "/images/app_img/exit.png", arrayImages ) ) ;
		
		// Must run after the buttons are created, because it attaches listeners to btnAdd or
		// btnSave according to windowMode, and before guiMode loads data.
		guiCreateListeners() ;
		
		shell.pack() ;
		// Measured before guiMode loads parts. Loading repacks cmpMainParts inside the scrolled
		// area, not the shell, so these limits reflect the initial layout.
		const_height =  shell.getBounds().height ;
		minShellWidth = shell.getBounds().width ;
		
		//GUI MODE is Add, Edit, view
		guiMode();
		
		shell.open() ;
		
		//set minimum width and keep the height fixed
		shell.addControlListener( new ControlAdapter() {
			// Runs on every resize; both checks compare against the bounds read at the start of
			// this event.
			public void controlResized( ControlEvent e ) {
				Rectangle rect = shell.getBounds() ;
				if (rect.width< minShellWidth)
					shell.setBounds(rect.x, rect.y, minShellWidth, rect.height);
				if (rect.height != const_height)
					shell.setBounds(rect.x, rect.y, rect.width, const_height);
			}
		} ) ;
		
		// "The Message Loop"
		while (!shell.isDisposed()) {
			// Local event loop: openGUI returns only after the shell is closed by Add, Save,
			// Cancel, the denied-rights path or the window's close box.
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}
		
		// Cancel sets serviceObj to null first. Closing by the close box or the denied-rights path
		// leaves it as it was: null in ADD, and the unchanged input in EDIT or VIEW.
		return serviceObj ;
	}


	/*
	 * Create the related composites
	 */
	
	private void infoComposite( Composite parent ) {
		
		// Width hint for each single-line field built by SwtHelper.insertLabelAndText.
		int textWidth = 128 ;
		
		// Labels and values alternate, so each label/text pair fills one row of the two columns,
		// and the separators span both.
		parent.setLayout( new GridLayout( 2, false ) ) ;
		
		//customer
		txtCustomer = SwtHelper.insertLabelAndText( parent, "Customer: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//Class of services
		txtClassOfService = SwtHelper.insertLabelAndText( parent, "Class of services: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//space
		Label lblSpace1 = new Label( parent, SWT.SEPARATOR | SWT.HORIZONTAL ) ;
		lblSpace1.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 2, 1 ) ) ;
		
		//Contact named
		txtContactName = SwtHelper.insertLabelAndText( parent, "Contact name: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//Address/location
		Label lblTmp =new Label( parent, SWT.NONE) ;
		lblTmp.setText( "Address/location: " ) ;
		txtAddressLocation = new Text( parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL ) ;
		// Allows longer text than the 250-character limit used for name and description.
		txtAddressLocation.setTextLimit( 1024 ) ;
		GridData gd  = new GridData( SWT.FILL, SWT.CENTER, true, true, 1, 1 ) ;
		gd.heightHint = 5 * txtAddressLocation.getLineHeight() ;
		gd.widthHint = 196 ;
		txtAddressLocation.setLayoutData( gd ) ;
		
		SwtHelper.setTextData( txtAddressLocation, FieldType.STRINGNULL, null, null ) ;
		
		//Telephone
		txtTelephone = SwtHelper.insertLabelAndText( parent, "Telephone: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//Fax
		txtFax = SwtHelper.insertLabelAndText( parent, "Fax: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//Email
		txtEmail = SwtHelper.insertLabelAndText( parent, "Email: " , FieldType.STRINGNULL, textWidth, null) ;
		
		//space
		Label lblSpace2 = new Label( parent, SWT.SEPARATOR | SWT.HORIZONTAL ) ;
		lblSpace2.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 2, 1 ) ) ;
		
		//user field
		(new Label( parent, SWT.NONE)).setText( "User field: " ) ;
		txtUserField = new Text( parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL ) ;
		txtUserField.setTextLimit( 1024 ) ;
		GridData gd2  = new GridData( SWT.FILL, SWT.CENTER, true, true, 1, 1 ) ;
		gd2.heightHint = 5 * txtUserField.getLineHeight() ;
		gd2.widthHint = 196 ;
		txtUserField.setLayoutData( gd2 ) ;
		
		SwtHelper.setTextData( txtUserField, FieldType.STRINGNULL, null, null ) ;
	}
	
	
	/**
	 * Builds the Network view tab: a horizontally scrolling area whose content, cmpMainParts,
	 * holds the insert buttons and part panels.
	 */
	private void partsComposite( Composite parts )  {
		parts.setLayout( SwtHelper.gridLayoutNoSpacing( 1, true) ) ;
		
		//Scrolled composite
		partsSc = new ScrolledComposite( parts, SWT.H_SCROLL ) ;
		partsSc.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) ) ;
		
		//main composite
		cmpMainParts = new Composite( partsSc, SWT.NONE ) ;
		// Hands the dialog's image list to the content composite as its data, so child composites
		// can reach it through getData.
		cmpMainParts.setData( this.arrayImages ) ;
		// In VIEW no insert buttons or fillers are made; LoadNewPart sets the grid up later.
		if ( windowMode != Mode.VIEW )
			makeParts( cmpMainParts ) ;

		//coloring
		cmpMainParts.setBackground( parts.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
		partsSc.setBackground( parts.getDisplay().getSystemColor( SWT.COLOR_WHITE  ) ) ;
		
		partsSc.setContent( cmpMainParts ) ;
		// Keeps the parts area at least 240 pixels tall so part panels are not squeezed
		// vertically.
		partsSc.setMinHeight( 240 ) ;
		partsSc.pack() ;
	}
	
	/**
	 * Lays cmpMainParts out as two rows of a (2n+2)-column grid, where n = partsCounter. Row one
	 * holds n+1 Insert buttons spanning two columns each; row two holds a one-column filler, n
	 * parts spanning two columns each, and another filler. Part i therefore sits in columns 2i+1
	 * and 2i+2, between buttons i and i+1. Called once with n = 0, it yields a single Insert
	 * button and two fillers.
	 */
	private void makeParts( Composite parent )  {
		
		parent.setLayout( new GridLayout( ( partsCounter * 2 ) + 2, true  ) ) ;
		
		//create the buttons
		for(int i = 0 ; i <= partsCounter ; i++ )
			addPartButton( parent, i ) ;
		//create the composites
		new Label( parent, SWT.NONE ) ;
		// addPart appends each panel at the end of the children, so creation order here is screen
		// order.
		for(int i = 0 ; i < partsCounter ; i++ )
			addPart( parent, i ,  null  ) ;
		new Label( parent, SWT.NONE ) ;
		
		parent.pack() ;
		
	}
				
	/**
	 * Creates one Insert button at the end of parent's children and at the end of btnInserts;
	 * callers then move it back into the button row.
	 */
	private void addPartButton( Composite parent, int index ) {
		Button btn = new Button( parent, SWT.PUSH ) ;
		btn.setText( "Insert" ) ;
		btn.setImage( SwtHelper.addImage( "/images/app_img/add2.png", arrayImages ) ) ;
		btn.setLayoutData( new GridData( SWT.CENTER, SWT.BOTTOM, false, false, 2, 1 ) ) ;
		
		
		btn.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				
				// The index is looked up at click time rather than captured, so buttons keep
				// working after inserts and deletes shift their positions.
				insertNewPart( getIndexOfBtnInserts( (Button) e.widget ) ) ;
				
			}
		} ) ;
		
		btnInserts.add( btn ) ;
	}
		
	/**
	 * Adds an empty part at index, the position of the clicked Insert button, plus one more Insert
	 * button so buttons stay one ahead of parts. New controls are created at the end of
	 * cmpMainParts' children and then moved, because the grid places children in that order.
	 */
	private void insertNewPart( int index ) {
		
		partsCounter++ ;
		
		cmpMainParts.setLayout( new GridLayout( ( partsCounter * 2 )+2, true  ) ) ;
		
		addPartButton( cmpMainParts, partsCounter ) ;
			
		// Moves the new button behind the previous last button, keeping all buttons in the first
		// grid row.
		btnInserts.get( partsCounter ).moveBelow( btnInserts.get( partsCounter -1 ) ) ;
		
		// First part: the children are now buttons, filler, filler, new part, so position length-2
		// is the trailing filler, and the part goes just before it.
		if ( cmpParts.size() == 0 ) {
			addPart( cmpMainParts, partsCounter- 1,  null  ) ;
			int length = cmpMainParts.getChildren().length ;
			cmpParts.get( 0 ).moveAbove( cmpMainParts.getChildren()[ length - 2 ]) ;
		} else {
			// Clicked button inside the chain: addPart put the new panel at list position index,
			// pushing the old panel to index+1. Example: parts A,B with button 1 clicked gives the
			// list A,new,B, and new is moved above B on screen.
			if ( index < cmpParts.size() ) {
				
				addPart( cmpMainParts, index, null  ) ;
				cmpParts.get( index ).moveAbove( cmpParts.get( index + 1 ) ) ;
				
			} else {
				// Last button clicked (index equals the part count): the new part is appended
				// after the current last part.
				addPart( cmpMainParts, partsCounter -1, null ) ;
				cmpParts.get( partsCounter -1 ).moveBelow( cmpParts.get( partsCounter - 2 ) ) ;
			}
		}
		// Re-layout and pack so the scrolled content resizes to the new number of columns.
		cmpMainParts.layout();
		cmpMainParts.pack() ;
	}
	
	/**
	 * Appends a part built from a stored service part while an existing object is loaded. In VIEW
	 * there are no buttons or fillers, so the grid has 2n columns and the children are parts only,
	 * in load order. Otherwise it mirrors the append case of insertNewPart: one more button, and
	 * the part moved above the trailing filler at length-2.
	 */
	private void LoadNewPart( Object object )  {
		
		partsCounter++ ;
		
		cmpMainParts.setLayout( new GridLayout( ( partsCounter * 2 )+2, true  ) ) ;
		if ( windowMode == Mode.VIEW ) {
			cmpMainParts.setLayout( new GridLayout( ( partsCounter * 2 ) , true  ) ) ;
			addPart( cmpMainParts, partsCounter - 1, object  ) ;
		} else {
			
			addPartButton( cmpMainParts, partsCounter ) ;
				
			btnInserts.get( partsCounter ).moveBelow( btnInserts.get( partsCounter -1 ) ) ;
			
			addPart( cmpMainParts, partsCounter -1, object  ) ;
			
			cmpParts.get( partsCounter -1 ).moveAbove( cmpMainParts.getChildren()[ cmpMainParts.getChildren().length -2 ]) ;
		}
			
		cmpMainParts.layout();
		cmpMainParts.pack();

	}

	
	/**
	 * Removes the part at index and one Insert button. Which button goes does not matter, since
	 * all look alike and each finds its position at click time. Example: 3 parts and 4 buttons;
	 * the counter becomes 2 and the button at list position 1 is disposed, leaving 3. The delete
	 * listener calls this only with at least two parts, so partsCounter-1 stays a valid position.
	 */
	private void deletePart( int index ) {
		
		partsCounter-- ;
		
		cmpMainParts.setLayout( new GridLayout( ( partsCounter * 2 )+2, true  ) ) ;
				
		btnInserts.get( partsCounter -1 ).dispose() ;
		btnInserts.remove( partsCounter-1 ) ;
		
		//dispose the panel
		cmpParts.get(index).dispose();
		cmpParts.remove(index) ;
		
		
		cmpMainParts.layout();
		cmpMainParts.pack() ;
		
	}
	
	
	/**
	 * Position of a part panel in cmpParts by identity, or -1. The per-part buttons reach their
	 * panel as the grandparent of the clicked button, through the control row.
	 */
	private int findHmapCmpPart( Composite cmp ) {
		for( int i = 0; i < cmpParts.size(); i++ )
		{
			if ( cmpParts.get( i ) == cmp ) {
				return i ;
			}
		}
		return -1 ;
	}
	
	/**
	 * Identity search in btnInserts; returns -1 when the button is absent.
	 */
	private int getIndexOfBtnInserts( Button btn ) { 
		for( int i = 0; i < btnInserts.size(); i++ )
		{
			if ( btnInserts.get( i ) == btn ) {
				return i;
			}
		}
		return -1 ;
	}


	/**
	 * Builds one part panel at the end of parent's children and inserts it into cmpParts at index;
	 * callers reposition it on screen. Outside VIEW its first child is a control row (left,
	 * delete, right, spacer, change); in VIEW a CLabel takes that place. Its last child is a
	 * ChooserComposite, which is blank when object is null and otherwise built from object.
	 */
	private void addPart( Composite parent, int index, Object object ) {
		
		Composite cmpPart = new Composite( parent, SWT.BORDER ) ;
		cmpPart.setLayout( new GridLayout( 1, true) ) ;
		cmpPart.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false, 2, 1 ) ) ;
		
		//set the data
		cmpPart.setData( Integer.valueOf( index ) ) ;

		Button btnLeft = null, btnRight = null, btnDelete = null, btnChange = null ;
		
		if ( windowMode != Mode.VIEW ) {
			//Top Composite
			Composite top = new Composite( cmpPart, SWT.NONE ) ;
			
				btnLeft = new Button( top, SWT.ARROW | SWT.LEFT | SWT.BORDER ) ;
				
				btnDelete = new Button( top, SWT.FLAT ) ;
				btnDelete.setImage( SwtHelper.addImage( "/images/app_img/delete2.png", arrayImages ) ) ;
				
				btnRight = new Button( top, SWT.ARROW | SWT.RIGHT | SWT.BORDER ) ;
				
				new Label( top, SWT.NONE ) ;
				
				btnChange = new Button( top, SWT.ARROW | SWT.UP | SWT.BORDER ) ;
				// Starts disabled, and its own handler disables it again after each use.
				btnChange.setEnabled( false ) ;
	
				top.setLayout( new FillLayout() ) ;
				top.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, true, false ) ) ;
		}
		else
		{
			new CLabel( cmpPart, SWT.NONE ) ;
		}
			if ( object == null )
				new ChooserComposite( cmpPart ) ;
			else
				new ChooserComposite( cmpPart, windowMode, object ) ;

			if ( windowMode != Mode.VIEW ) {
								
				
				//listeners
				btnDelete.addSelectionListener( new SelectionAdapter() {
					// Delete is ignored when only one part remains, so a service always keeps at
					// least one panel.
					@Override
					public void widgetSelected( SelectionEvent e ) {
						
						//make sure at least two part there
						if ( cmpParts.size() > 1 )
							deletePart( findHmapCmpPart( ((Button)e.widget).getParent().getParent() ) ) ;
					}
				} );
				
				btnLeft.addSelectionListener( new SelectionAdapter() {
					// Moving needs a neighbour; movePart also rejects moves off either end of the
					// chain.
					@Override
					public void widgetSelected( SelectionEvent e ) {
						
						//make sure at least two part there
						if ( cmpParts.size() > 1 )
							movePart( findHmapCmpPart( ((Button)e.widget).getParent().getParent() ), Direction.LEFT ) ;
					}
				} );
				
				btnRight.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected( SelectionEvent e ) {
						
						//make sure at least two part there
						if ( cmpParts.size() > 1 )
							movePart( findHmapCmpPart( ((Button)e.widget).getParent().getParent() ), Direction.RIGHT ) ;
					}
				} );
				
				btnChange.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected( SelectionEvent e ) {
						
		
							// Replaces the panel's last child with a fresh empty ChooserComposite
							// while keeping the first child, the control row.
							Control[] childs = cmpPart.getChildren() ;
							childs[ childs.length -1 ].dispose() ;
							new ChooserComposite( cmpPart ) ;
				
							//make the button unclick
							((Button) e.widget ).setEnabled( false ) ; 
							
							
							cmpPart.getParent().layout() ;
							cmpPart.getParent().pack() ;
	
		
					}
				} ) ;
			}
		
		// List position index; when index equals the list size, this appends.
		cmpParts.add( index, cmpPart ) ;
	}
	

	/**
	 * Swaps the part at index with its neighbour in the given direction, both on screen and in
	 * cmpParts, and ignores -1 and moves past either end. Example: parts A,B,C with B moved LEFT;
	 * A is moved below B, giving B,A,C, then list positions 1 and 0 are swapped to match.
	 */
	private void movePart( int index, Direction direction ) {
		
		if ( index != -1 && !( index == 0 && direction == Direction.LEFT ) && !( index == cmpParts.size() -1 && direction == Direction.RIGHT ) ) {
			int jump = 0 ;
			//move left
			if ( direction == Direction.LEFT ) {
				jump = -1 ;
				cmpParts.get( index + jump ).moveBelow( cmpParts.get( index ) ) ;

			//move right
			} else if ( direction == Direction.RIGHT ) {
				jump = 1 ;
				cmpParts.get( index + jump ).moveAbove( cmpParts.get( index) ) ;
			}

			// Keeps cmpParts in screen order, which checkDataInParts and insertCompositeParts rely
			// on.
			Collections.swap( cmpParts, index, index + jump ) ;
			
			cmpMainParts.layout() ;
			return ;
		}
		
	}


	/*
	 *  Modes
	 */
	private void guiMode()
	{
		//load mode
	
		if (windowMode != Mode.ADD)
			loadDataToGui() ;
		
		// VIEW has already loaded its data above; it then makes the name, description, details
		// fields and radios read-only.
		if ( windowMode == Mode.VIEW ){
			txtName.setEditable( false );
			txtDescription.setEditable( false ) ;
			
			//details
			SwtHelper.swtViewMode(detailsComposite.getChildren() ) ;
			//radio buttons
			SwtHelper.swtViewMode(compositeRadio.getChildren()) ;
		}
	}
	
	/**
	 * Needs a non-null serviceObj, so EDIT and VIEW must be opened with an object. SWT's setText
	 * rejects null, so each getter used below must return a string. Stored parts are appended one
	 * by one in list order through LoadNewPart.
	 */
	private void loadDataToGui() {
		//load the Name and description
		txtName.setText( serviceObj.getName() ) ;
		txtDescription.setText( serviceObj.getDescription() ) ;
		
		//load radio button
		radios.get( radioBtnSelect ).setSelection( true ) ;
		txtCustomer.setText( this.serviceObj.getCustomer() ) ;
		txtClassOfService.setText( this.serviceObj.getClassOfService() ) ;
		txtContactName.setText( this.serviceObj.getContactName() ) ;
		txtAddressLocation.setText( this.serviceObj.getAdressLocation() ) ;
		txtTelephone.setText( this.serviceObj.getTelephone() ) ;
		txtFax.setText( this.serviceObj.getFax() ) ;
		txtEmail.setText( this.serviceObj.getEmail() ) ;
		txtUserField.setText( this.serviceObj.getUserField() ) ;
		
		//Load to gui
		int size = serviceObj.getServiceParts().size() ;
		for ( int i = 0 ; i < size ; i++ ) {
			LoadNewPart( serviceObj.getServiceParts().get(i) ) ;
		}
		
	}
	
	/*
	 * GUI Listeners
	 */
	
	private void guiCreateListeners() {
		
		// Fires both for close() and for the window's close box, releasing every image in
		// arrayImages as the dialog shuts.
		shell.addShellListener( new ShellAdapter() {
			@Override
			public void shellClosed( ShellEvent e ) {
				//dispose the objects
				for ( Image img : arrayImages )
					img.dispose() ;
			}
		} ) ;
		
		//Radio ueber das Enum schreiben!
		Listener radioGroup = new Listener() {
			// Attached only to the Active button. SWT sends Selection both to the radio being
			// selected and to the one being deselected in the same parent, so choosing either
			// state reaches this handler. The handler then takes the state from whichever button
			// reports itself selected.
			public void handleEvent( Event e ) {
				Iterator<ServicesMainTab.ServiceMode> enumKeySet = radios.keySet().iterator() ;
				while( enumKeySet.hasNext() ) {
					ServicesMainTab.ServiceMode iterType = enumKeySet.next() ;
					Button button = radios.get( iterType ) ;
					if (button.getSelection() && iterType != radioBtnSelect)
						radioBtnSelect = iterType;
				}
			}
		};

		radios.get( ServicesMainTab.ServiceMode.ACTIVE ).addListener( SWT.Selection, radioGroup );
		
		//Add button
		if ( windowMode == Mode.ADD ) {
		
			btnAdd.addSelectionListener( new SelectionAdapter() {
				@Override
				public void widgetSelected( SelectionEvent e ) {
					
					ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance() ;
					
					boolean doIt = true ;
					// In client mode, adding needs device-list edit rights and an unlocked device
					// list.
					if( al.nmpClientMode )
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights()
							   && !DevicesList.getDevicesListInstance().isDeviceListLocked() ;
					
					if ( !doIt ) {
						// The message text depends on the rights: if the user has rights, the
						// failure must come from the locked list, so the other bundle text is
						// shown.
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? 
								        al.bundle.getString( "info.txt1149" ) : al.bundle.getString( "info.txt1148" ) ;
						MsgBox.displayBox( btnAdd.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString( "info.txt1150" ) , message ) ;
						// Closes without saving; serviceObj is still null in ADD, so openGUI
						// returns null.
						shell.close() ;
						return ;
					}
										
					// Only a full validation pass saves and closes; otherwise the error label
					// shows the reason and the dialog stays open.
					if ( checkFieldsData() ) {
						saveObject() ;
						shell.close() ;
					}
				}
			} ) ;
		}
		
		if ( windowMode == Mode.EDIT ) {
		
			btnSave.addSelectionListener( new SelectionAdapter() {
				@Override
				public void widgetSelected( SelectionEvent e ) {
					
					ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance() ;
					
					boolean doIt = true ;
					if( al.nmpClientMode )
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights()
							   && !DevicesList.getDevicesListInstance().isDeviceListLocked() ;
					
					if ( !doIt ) {
						String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? 
								        al.bundle.getString( "info.txt1149" ) : al.bundle.getString( "info.txt1148" ) ;
						MsgBox.displayBox( btnSave.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString( "info.txt1150" ) , message ) ;
						// Closes without saving, so openGUI returns the unchanged input object.
						shell.close() ;
						return ;
					}
					
					if ( checkFieldsData() ) {
						// saveObject has already updated serviceObj in place. Its new name plus "
						// was changed" then goes to VerifyServiceDevice.writeEventUser, and the
						// device-service pairing is rebuilt from the whole service list.
						saveObject() ;
						VerifyServiceDevice.writeEventUser(serviceObj, serviceObj.getName()+" was changed", false) ;
						PairServiceDevice.fillDeviceObjectsServicesListFromServices( ServicesLogicHandler.getInstance().getArrayServices() ) ;

						shell.close() ;
					}
					
						
				}
			} ) ;
			
		}
		
		//Cancel button 		
		btnCancel.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Null marks cancellation for the caller of openGUI.
				serviceObj = null ;
				shell.close() ;
			}
		} ) ;
				
	}
	
	
		
	/*
	 * Check the data
	 */
	
	protected boolean checkFieldsData() {
		String warnMsg ;
		
		// Checks stop at the first failure, whose text goes to the error label, in this order:
		// name, uniqueness, part count, part contents.
		warnMsg = SwtHelper.verifyAndGetWarnString( txtName ) ;
		if ( warnMsg != null ) {
			setErrorMessage( warnMsg ) ;
			return false ;
		}
		
		// EDIT skips the uniqueness test, since the edited service's own name would otherwise
		// match itself.
		if ( windowMode != Mode.EDIT ) {
			if ( serviceNameExist() ) {
				setErrorMessage( "Service name must be unique" ) ;
				return false ;
			}
		}
		
		if ( cmpParts.size() <1 ) {
			setErrorMessage( "Add at least one element to service" ) ;
			return false ;
		}
		
		warnMsg = checkDataInParts() ;
		
		if ( warnMsg != null ) {
			setErrorMessage( warnMsg ) ;
			return false ;
		}
		return true ;	
	}
	
	/**
	 * Exact, case-sensitive match of the typed name against every known service: "Link1" matches
	 * only "Link1", not "link1". The loop variable hides the field of the same name.
	 */
	private boolean serviceNameExist() {
		
		String serviceName = txtName.getText() ;
		
		ArrayList<ServiceObject> arrayObjects = ServicesLogicHandler.getInstance().getArrayServices() ;
		
		for ( ServiceObject serviceObj : arrayObjects )
			if ( serviceObj.getName().equals( serviceName ) )
				return true ;
		return false ;
	}
	
	
	/**
	 * Finds each part's content widget by the simple name of its runtime class, so "class
	 * x.y.CabelComposite" becomes "CabelComposite". It returns the first non-null warning, or null
	 * when all pass. Renaming one of these classes stops it being matched here, and plain
	 * Composite, Button and any unlisted type are skipped.
	 */
	protected String checkDataInParts() {
		
		for ( Composite c : cmpParts ) {
			Object[] details = c.getChildren() ;
			for ( Object obj : details) {
				String controlClass = obj.getClass().toString() ;
				String controlType = controlClass.substring(controlClass.lastIndexOf('.') + 1 ) ;
				
				if ( controlType.equals("Composite") || controlType.equals("Button") ){
				//ignore the button 
				} else if ( controlType.equals("ChooserComposite") ){
					if ( ((ChooserComposite)obj).verfifyAndGetWarnString() != null )
						return ( ((ChooserComposite)obj).verfifyAndGetWarnString() );
				} else if ( controlType.equals("ActiveDeviceComposite") ){
					if ( ((ActiveDeviceComposite)obj).verfifyAndGetWarnString() != null )
						return ( ((ActiveDeviceComposite)obj).verfifyAndGetWarnString() );
				} else if ( controlType.equals("PassiveDeviceComposite") ){
					if ( ((PassiveDeviceComposite)obj).verfifyAndGetWarnString() != null )
						return ( ((PassiveDeviceComposite)obj).verfifyAndGetWarnString() );
				} else if ( controlType.equals("CabelComposite") ){
					if ( ((CabelComposite)obj).verfifyAndGetWarnString() != null )
						return ( ((CabelComposite)obj).verfifyAndGetWarnString() );
				} else if ( controlType.equals("ServiceComposite") ){
					// The ServiceComposite check also receives the service being edited, which is
					// null in ADD.
					if ( ((ServiceComposite)obj).verfifyAndGetWarnString(this.serviceObj) != null )
						return (  ((ServiceComposite)obj).verfifyAndGetWarnString(this.serviceObj) );
				} else if ( controlType.equals("UserInformationComposite") ){
					if ( ((UserInformationComposite)obj).verfifyAndGetWarnString() != null )
						return ( ((UserInformationComposite)obj).verfifyAndGetWarnString() );
				}
			}
		}
		
		return null ;
	}
	
	
	
	/**
	 * Appends one part object per recognised content widget to serviceObj's part list, in cmpParts
	 * order, so the saved order equals left-to-right screen order; ChooserComposite children
	 * contribute nothing.
	 */
	private void insertCompositeParts() {
		

		for ( Composite c : cmpParts ) {
			Object[] details = c.getChildren() ;
			for ( Object obj : details) {
				String controlClass = obj.getClass().toString() ;
				String controlType = controlClass.substring(controlClass.lastIndexOf('.') + 1 ) ;
				
				if ( controlType.equals("Composite") || controlType.equals("Button") ){
				//ignore the button 
				} else if ( controlType.equals("ActiveDeviceComposite") ){
					ActiveDeviceObject activeDevObj = ((ActiveDeviceComposite)obj).getServicePart() ;
					serviceObj.getServiceParts().add( activeDevObj ) ;
				} else if ( controlType.equals("PassiveDeviceComposite") ){
					PassiveDeviceObject passiveDevObj = ((PassiveDeviceComposite)obj).getServicePart() ;
					serviceObj.getServiceParts().add( passiveDevObj );
				} else if ( controlType.equals("CabelComposite") ){
					CableObject cabelObj = ((CabelComposite)obj).getServicePart() ;
					serviceObj.getServiceParts().add( cabelObj );
				} else if ( controlType.equals("ServiceComposite") ){
					ServiceObject serviceObject = ((ServiceComposite)obj).getServicePart() ;
					serviceObj.getServiceParts().add( serviceObject );
				} else if ( controlType.equals("UserInformationComposite") ){
					UserInformationObject userInfoObject = ((UserInformationComposite)obj).getServicePart() ;
					serviceObj.getServiceParts().add( userInfoObject );
				}
			}
		}
	}
	
	/**
	 * Copies every field into serviceObj, creating it first in ADD mode; in EDIT the caller's
	 * object is changed in place.
	 */
	private void saveObject() {
		
		if ( serviceObj == null )
			serviceObj = new ServiceObject() ;
		
		serviceObj.setName( txtName.getText() ) ;
		serviceObj.setDescription( txtDescription.getText() );
		serviceObj.setMode( radioBtnSelect ) ;
		serviceObj.setCustomer( txtCustomer.getText() ) ;
		serviceObj.setClassOfService( txtClassOfService.getText() ) ;
		serviceObj.setContactName( txtContactName.getText() ) ;
		serviceObj.setAdressLocation( txtAddressLocation.getText() ) ;
		serviceObj.setTelephone( txtTelephone.getText() ) ; 
		serviceObj.setFax( txtFax.getText() ) ;
		serviceObj.setEmail( txtEmail.getText() ) ;
		serviceObj.setUserField( txtUserField.getText() ) ;
		
		// EDIT replaces the old part list before collecting; without this, the loaded parts and
		// the re-collected ones would both be kept.
		if ( windowMode == Mode.EDIT )
			serviceObj.setServiceParts( new ArrayList<Object>() ) ;
		
		insertCompositeParts() ;
	}
	
	/**
	 * pack resizes the label to fit the new text rather than keeping its earlier size.
	 */
	private void setErrorMessage( String errorMsg ) {
		lblError.setText( errorMsg ) ;
		lblError.pack() ;
	}

}
