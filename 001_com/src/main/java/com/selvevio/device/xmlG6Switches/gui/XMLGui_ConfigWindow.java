/*
 * Builds the configuration editor for one device's XML config group, either as its own window
 * through config_window or inside an existing composite through config_panel. In window mode
 * createWindow first shows a small progress shell, then runs three steps in order on the display
 * thread: create the target shell, load the XML documents with initXmlDocuments, and build the
 * panel. createPanel wraps the inherited controls panel in a scrolled area and adds action
 * buttons, enabled from the device's access rights and the login state. The setters must be called
 * before either entry point, because createPanel reads the flags and callbacks while it builds the
 * buttons.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class XMLGui_ConfigWindow extends XMLGui {

	// callback
	private XMLAdditionalAction applyAction = null;
	/**
	 * Run after Cancel has closed the window or shell; null means Cancel only closes.
	 */
	private XMLAdditionalAction cancelAction = null;

	/**
	 * Passed to createControlsPanel as its last argument when the panel is built.
	 */
	private boolean show_actions = true;
	private boolean show_apply_to_many = true;
	private boolean show_cancel = true;
	
	/**
	 * Owner shell handed to apply_action by every action button; both entry points set it.
	 */
	private Shell parentShell;

	public XMLGui_ConfigWindow(DeviceObject device, String xml_config_name) {
		super(device, xml_config_name, DOCUMENT_CONFIG);
	}

	public void setShow_actions(boolean show_actions) {
		this.show_actions = show_actions;
	}

	public void setShow_apply_to_many(boolean show_apply_to_many) {
		this.show_apply_to_many = show_apply_to_many;
	}

	public void setShow_cancel(boolean show_cancel) {
		this.show_cancel = show_cancel;
	}


	public void setXMLAdditionalApplyAction(XMLAdditionalAction task) {
		applyAction = task;
	}

	public void setXMLAdditionalCancelAction(XMLAdditionalAction task) {
		cancelAction = task;
	}
	
	public void config_window(Shell parentShell, boolean modal) {
		this.parentShell = parentShell;
		createWindow(parentShell, modal);
	}
	
	private Shell progressShell = null;
	private Composite progressComposite = null;
	/**
	 * Target editor window, assigned only in createWindow; createPanel treats non-null as window
	 * mode, which adds OK and makes Cancel the default button.
	 */
	private Shell shell = null;
	
	/**
	 * Opens the progress shell first so the user sees feedback while the XML documents load; the
	 * real editor shell is created later inside the busy runnable.
	 */
	private void createWindow(final Shell parentShell, final boolean modal) {
		progressShell = new Shell(parentShell,
				SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE | SWT.TITLE);
		progressShell.setText((xml_name != null ? xml_name : "config")+" - "+device.getDeviceAddress()+" (" + device.getDeviceName() + ")");
		progressShell.setImage(parentShell.getImage());
		progressShell.setLayout(new GridLayout(2, true));

		progressComposite = new Composite(progressShell, 0);
		progressComposite.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false, 2, 1));
		progressComposite.setLayout(new GridLayout(1, true));

		final Label l = new Label(progressComposite, 0);
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l.setText("Initializing configuration panel.... Please wait.");
		
		// measure reference widget widths to derive the standard grid widths
		try {
			Button tmpBt = new Button(progressComposite, SWT.PUSH);
			tmpBt.setText("________________________");
			tmpBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			tmpBt.pack();
			int max_width_bt = tmpBt.getSize().x;
			tmpBt.dispose();
			
			Text tmpTxt = new Text(progressComposite, SWT.BORDER);
			tmpTxt.setText("________________________");
			tmpTxt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			tmpTxt.pack();
			int max_width_txt = tmpTxt.getSize().x;
			tmpTxt.dispose();
			
			Combo tmpCb = new Combo(progressComposite, SWT.READ_ONLY | SWT.BORDER);
			// A read-only combo only shows text that matches one of its items, so the item is
			// added before setText.
			tmpCb.add("________________________");
			tmpCb.setText("________________________");
			tmpCb.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			tmpCb.pack();
			int max_width_cb = tmpCb.getSize().x;
			tmpCb.dispose();
			
			STANDARD_GRID_DATA_WIDTH = max_width_cb;
			BT_GRID_DATA_WIDTH_DIFF = STANDARD_GRID_DATA_WIDTH - max_width_bt;
			TXT_GRID_DATA_WIDTH_DIFF = STANDARD_GRID_DATA_WIDTH - max_width_txt;
		}
		catch(Exception e1) {
		}
		
		// The maximum of 3 matches the three selections set in the runnable; exclude keeps the bar
		// out of the progress layout, so it takes no space when the shell is packed.
		final ProgressBar pb = new ProgressBar(progressComposite,SWT.SMOOTH);
		pb.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,false));
		pb.setMaximum(3);
		((GridData)pb.getLayoutData()).exclude = true;

		// Also excluded from the layout; when selected it only closes the progress shell.
		final Button btCancel = new Button(progressComposite, SWT.PUSH);
		btCancel.setText("Cancel");
		btCancel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		((GridData)btCancel.getLayoutData()).exclude = true;
		btCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				progressShell.close();
			}

		});

		progressShell.pack();
		progressShell.open();
		
		// BusyIndicator.showWhile runs this runnable on the calling thread with a busy cursor;
		// each widget step goes through syncExec, so the steps run in the order shell, documents,
		// panel.
		Runnable t = new Runnable() {
			public void run() {
				try {
					parentShell.getDisplay().syncExec(new Runnable(){
						public void run(){
							shell = new Shell(parentShell,(SWT.MAX | SWT.MIN
							| SWT.CLOSE | SWT.RESIZE | SWT.TITLE) | (modal ? SWT.APPLICATION_MODAL : 0));
							shell.setText((xml_name != null ? xml_name : "config")+" - "+device.getDeviceAddress()+" (" + device.getDeviceName() + ")");
							shell.setImage(parentShell.getImage());

							GridLayout shellLayout = new GridLayout(2, true);
							shell.setLayout(shellLayout);
						}
					});
					parentShell.getDisplay().syncExec(new Runnable(){
						public void run(){
							pb.setSelection(1);
						}
					});
					// Index 0 holds the Boolean success flag and index 1 holds the message shown
					// in the error box.
					Object[] statusArray = initXmlDocuments();
					final boolean xml_status = (Boolean)statusArray[0];
					
					parentShell.getDisplay().syncExec(new Runnable(){
						public void run(){
							pb.setSelection(2);
							if( xml_status ) {
								// createPanel returns false when no controls panel was produced;
								// the new shell is then disposed without ever opening.
								boolean status = createPanel(shell, null, null);
								pb.setSelection(3);
								progressShell.close();
								if( status ) {
									shell.layout();
									shell.pack();
									// A null rectangle keeps the size and position from pack.
									Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
									if( rect != null ) {
										shell.setBounds(rect);
									}
									shell.open();
								}
								else {
									shell.dispose();
								}
							}
							else {
								progressShell.close();
								MsgBox.displayBox(parentShell, 1, "NMP", "XML Document init error!\n\n" + (String)statusArray[1]);
							}
						}
					});
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
				// Wakes the display so its event loop resumes once the busy work ends.
				parentShell.getDisplay().wake();
			}
		};
		
		BusyIndicator.showWhile(parentShell.getDisplay(), t);
	}
	
	/**
	 * Embeds the editor in a caller's composite and replaces that composite's layout with a
	 * two-column grid so the scrolled area and button row span both columns. The shell field is
	 * not set here, so no OK button is added unless this instance earlier ran createWindow.
	 */
	public void config_panel(Composite parentControl, String selectedStructureName, List<Integer> selectedArrayIndex) {		
		parentShell = parentControl.getShell();
		
		parentControl.setLayout(new GridLayout(2, true));
		
		long l1 = System.currentTimeMillis();
		
		long l2 = System.currentTimeMillis();
		
		Object[] xml_statusArray = initXmlDocuments();

		final boolean xml_status = (Boolean)xml_statusArray[0];
		 
		if( xml_status ) {
			l2 = System.currentTimeMillis();
			createPanel(parentControl, selectedStructureName, selectedArrayIndex);
		}
		else {
			MsgBox.displayBox(parentControl.getShell(), 1, "NMP", "XML Document init error!\n\n" + (String)xml_statusArray[1]);
		}
	}
	
	/**
	 * Returns false only when createControlsPanel gives null; in that case no separator or buttons
	 * are added to top_container.
	 */
	private boolean createPanel(final Composite top_container, final String selectedStructureName, final List<Integer> selectedArrayIndex) {

		ScrolledComposite sc = new ScrolledComposite(top_container,SWT.V_SCROLL | SWT.H_SCROLL);

		GridData shellGd = new GridData(GridData.FILL, GridData.FILL, true,
				true, 2, 1);
		sc.setLayoutData(shellGd);

		Composite mainControlsContainer = createControlsPanel(sc, selectedStructureName, selectedArrayIndex, false, show_actions); 
		
		if( mainControlsContainer != null ) {
			sc.setContent(mainControlsContainer);
			new Label(top_container,SWT.SEPARATOR |  SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,false,2,1));
			
			Composite actionButtonsComposite = new Composite(top_container,SWT.NONE);
			actionButtonsComposite.setLayout(new GridLayout(4, false));
			actionButtonsComposite.setLayoutData(new GridData(GridData.END,GridData.CENTER,true,false,2,1));
			
			boolean enable_apply = false;
			
			// Without an access-rights table the group counts as READ_ONLY, so Apply stays
			// disabled. Otherwise, unless the rights are read-only or no-access, editing depends
			// on client edit rights in client mode or on admin login status.
			int access_rights = (device.getXmlAccessRights() != null ? device.getXmlAccessRights().checkConfigGroupAccessRights(device.getSecuredSessionUserNameG6(), xml_name) : XmlAccessRights.READ_ONLY);
			if( (access_rights == XmlAccessRights.READ_ONLY) || (access_rights == XmlAccessRights.NO_ACCESS) ) {
				enable_apply = false;
			}
			else {
				enable_apply = (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());
			}
			
			Button btApply = new Button(actionButtonsComposite, 0);
			btApply.setText("Apply");
			btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btApply.setEnabled(enable_apply);
			btApply.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// Apply and Apply To Many both call apply_action with the same callback and
					// differ only in the boolean argument.
					apply_action(parentShell, true, applyAction);
				}
			});
			
			if( show_apply_to_many ) {
				Button btApplyToMany = new Button(actionButtonsComposite, 0);
				btApplyToMany.setText("Apply To Many");
				btApplyToMany.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
				// Stays disabled for the "access" and "ip" groups even when Apply is enabled.
				btApplyToMany.setEnabled(enable_apply && !xml_name.equals("access") && !xml_name.equals("ip"));
				btApplyToMany.addSelectionListener(new SelectionAdapter() {
	
					public void widgetSelected(SelectionEvent e) {
						apply_action(parentShell, false, applyAction);
					}
	
				});
			}

			if( shell != null ) {
				Button btOk = new Button(actionButtonsComposite, 0);
				btOk.setText("OK");
				btOk.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
				btOk.setEnabled(enable_apply);
				btOk.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						// The window closes only when apply_action reports success, so a failed
						// apply leaves the edits open.
						boolean test = apply_action(parentShell, true, applyAction);
						
						if( test ) {
							shell.close();
						}
					}
				});
			}
			
			// In window mode Cancel is always added, even if show_cancel is false, so the window
			// can be dismissed.
			if( show_cancel || (shell != null) ) {
				Button btCancel = new Button(actionButtonsComposite, 0);
				btCancel.setText("Cancel");
				btCancel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
				btCancel.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						// Closes the editor window if it is still open, or else closes the
						// container when it is itself a Shell; an embedded non-shell container is
						// left open.
						if( (shell != null) && (!shell.isDisposed()) ) {
							shell.close();
						}
						else if( top_container instanceof Shell ) {
							((Shell)top_container).close();
						}
						
						if( cancelAction != null ) {
							cancelAction.executeAdditionalAction();
						}
					}
				});

				// Making Cancel the default button means Enter dismisses the window instead of
				// applying changes.
				if( shell != null )
					shell.setDefaultButton(btCancel);
			}
		}
		else {
			return false;
		}

		return true;
	}
}
