/*
 * Builds the bottom button bar of the configuration import tool: two import buttons side by side
 * and a close button beneath them. Both import handlers run the same two checks, at least one
 * category selected and a directory path set, and gather one localized line per failed check into
 * a single error dialog. When both checks pass, each handler disables the path, category, import
 * and filter controls, then calls importConfigurationFiles with true for the apply button or false
 * for the editor button. The handlers rely on shared fields (al, toolShell, directoryPath and
 * every category and filter button) being set before any click.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ConfigImportExportTool {


	/**
	 * Supplies the resource bundle for every button label and error text here, so it must be
	 * non-null before createImportModeButtonBar runs.
	 */
	private ApplicationLogic al = null;

	/**
	 * Picks the error text shown when no path is chosen: true uses info.txt1114, false uses
	 * info.txt855.
	 */
	private boolean specificConfigurationFileMode = true;
	/**
	 * Together with singleDevice this decides whether the import-into-editor button starts
	 * enabled; with both defaults it starts disabled.
	 */
	private boolean allG7OrG6sType = true;
	private boolean singleDevice = false;

	private Shell toolShell = null;
	private Composite buttonBar = null;
	private Button showAllFilter = null;
	private Button showErrFilter = null;
	private Button showImpFilter = null;

	private Button selectPathButton = null;
	/**
	 * Stays null until a path is chosen; both import handlers refuse to start while it is null.
	 */
	private String directoryPath = null;


	private Button selectAllCategoriesBt = null;
	private Button categoryPortSettingsBt = null;
	private Button categoryDeviceSettingsBt = null;
	private Button categoryPoeBt = null;
	private Button categoryQosBt = null;
	private Button categoryVlanBt = null;
	private Button categorySnmpBt = null;
	private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
	private Button categoryPortAccessControlBt = null;
	private Button categoryRadiusBt = null;
	private Button categorySyslogBt = null;
	private Button categoryStpBt = null;
	private Button categoryIgmpBt = null;
	private Button categoryUserInterfacesBt = null;
	private Button categoryCdpBt = null;
	private Button categoryRtcBt = null;
	private Button categoryLacpBt = null;	
	private Button categoryMsp1000Bt = null;

	private Button importAndApplyButton = null;
	private Button importIntoEditorButton = null;
	private Button closeButton = null;


	/**
	 * Expects buttonBar, toolShell and al to be set already; the button fields it assigns are read
	 * by the handlers only when clicked.
	 */
	private void createImportModeButtonBar(){

		// Two equal-width columns place the two import buttons on one row; the close button spans
		// both columns below them.
		GridLayout gl = new GridLayout(2, true);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonBar.setLayout(gl);

		importAndApplyButton = new Button(buttonBar, SWT.PUSH);
		importAndApplyButton.setText(al.bundle.getString("info.txt854"));
		importAndApplyButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		importAndApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				/** 
				 * test requirements
				 */

				boolean test = true;
				// Collects one "- text" line per failed check, so missing categories and a missing
				// path together give a two-line dialog.
				String message = "";

				/**
				 * category check
				 */
				if(!anyImportCategorySelected()){
					test = false;
					message += "- "+al.bundle.getString("info.txt939")+"\n";
				}
				
				/** 
				 * directory check
				 */
				if(directoryPath==null){
					test = false;
					if(!specificConfigurationFileMode) message += "- "+al.bundle.getString("info.txt855")+"\n";
					else message += "- "+al.bundle.getString("info.txt1114")+"\n";
				}



				// Every control that could change the import inputs is disabled before the import
				// call, and nothing in this method enables them again.
				if(test){

					selectPathButton.setEnabled(false);
					
					/** category buttons **/
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);
					categoryMsp1000Bt.setEnabled(false);
					
					/** button bar buttons **/
					importAndApplyButton.setEnabled(false);
					if(importIntoEditorButton!=null) importIntoEditorButton.setEnabled(false);
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					// true selects the import-and-apply behaviour; the editor handler passes false
					// with the same path and shell.
					importConfigurationFiles(true,directoryPath,toolShell);
				}else{
					MessageBox mb = new MessageBox(toolShell,SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}

			}
		});

		importIntoEditorButton = new Button(buttonBar, SWT.PUSH);
		importIntoEditorButton.setText(al.bundle.getString("info.txt856"));
		importIntoEditorButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		importIntoEditorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {


				/** 
				 * test requirements
				 */
				boolean test = true;
				// Same validation and locking as the apply handler; the only difference is the
				// mode flag passed to importConfigurationFiles.
				String message = "";

				/**
				 * category check
				 */
				if(!anyImportCategorySelected()){
					test = false;
					message += "- "+al.bundle.getString("info.txt939")+"\n";
				}

				/** 
				 * directory check
				 */
				if(directoryPath==null){
					test = false;
					if(!specificConfigurationFileMode) message += "- "+al.bundle.getString("info.txt855")+"\n";
					else message += "- "+al.bundle.getString("info.txt1114")+"\n";
				}

				if(test){

					selectPathButton.setEnabled(false);
					
					/** category buttons **/
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);	
					categoryMsp1000Bt.setEnabled(false);
					
					/** button bar buttons **/
					importAndApplyButton.setEnabled(false);
					if(importIntoEditorButton!=null) importIntoEditorButton.setEnabled(false);
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					importConfigurationFiles(false,directoryPath,toolShell);
				}else{
					MessageBox mb = new MessageBox(toolShell,SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}

			}
		});
		// Enabled only for a single device that is not of the G7OrG6s type; for example
		// singleDevice=true, allG7OrG6sType=false gives true, while the defaults (false, true)
		// give false.
		importIntoEditorButton.setEnabled( singleDevice && !allG7OrG6sType );

		closeButton = new Button(buttonBar, SWT.PUSH);
		closeButton.setText(al.bundle.getString("global.buttonClose"));
		// Horizontal span 2 makes the close button fill the whole row under the two import
		// buttons.
		closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,0));
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});

	}



}
