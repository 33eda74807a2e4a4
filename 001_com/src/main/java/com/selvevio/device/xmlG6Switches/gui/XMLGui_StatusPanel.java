/*
 * Shows a device's status document as a scrollable controls panel, either in its own modal window
 * or inside a caller's composite. The window path opens a small modal progress shell. It then runs
 * a task under a busy cursor that creates the target shell, loads the XML documents and builds the
 * panel, then closes the progress shell and opens or disposes the target shell. Both paths read
 * the load result as a two-element array holding a success flag and an error text, and show that
 * text in an error box on failure.
 */
package com.selvevio.device.xmlG6Switches.gui;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class XMLGui_StatusPanel extends XMLGui {

	/**
	 * Fixes the document kind to DOCUMENT_STATUS; xml_status_name is handed on to the base
	 * constructor unchanged.
	 */
	public XMLGui_StatusPanel(DeviceObject device, String xml_status_name) {
		super(device, xml_status_name, DOCUMENT_STATUS);
	}

	public void status_window(final Shell parentShell) {
		createWindow(parentShell);
	}
	
	/**
	 * Written by createWindow and read from its nested runnables; each call replaces them, so only
	 * the latest window is held here.
	 */
	private Shell progressShell = null;
	private Composite progressComposite = null;
	private Shell shell = null;
	
	private void createWindow(final Shell parentShell) {
		progressShell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		// With xml_name null the title becomes "config - <address> (<name>)"; the target shell
		// below uses the same format.
		progressShell.setText (((xml_name != null) ? xml_name : "config") + " - " + device.getDeviceAddress() + " (" + device.getDeviceName() + ")");
		progressShell.setImage(parentShell.getImage());
		progressShell.setLayout(new GridLayout(2, true));
		
		progressComposite = new Composite(progressShell, SWT.NONE);
		progressComposite.setLayoutData (new GridData (GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		progressComposite.setLayout(new GridLayout(1, true));
		Label progressLabel = new Label(progressComposite, SWT.NONE);
		progressLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		progressLabel.setText("Initializing configuration panel.... Please wait.");

		final ProgressBar pb = new ProgressBar(progressComposite, SWT.SMOOTH);
		pb.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
		// Three steps: 1 after the target shell exists, 2 after the documents are loaded, 3 after
		// the panel is built.
		pb.setMaximum(3);
		((GridData) pb.getLayoutData()).exclude = true;
		
		Button btCancel = new Button(progressComposite, SWT.PUSH);
		btCancel.setText("Cancel");
		btCancel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		((GridData) btCancel.getLayoutData()).exclude = true;
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				progressShell.close();
			}
		});

		// Packed and opened before the task starts, so the progress window is on screen while the
		// busy cursor is shown.
		progressShell.pack();
		progressShell.open();

		Runnable initTask = new Runnable() {	
			@Override
			public void run() {
				try {
					parentShell.getDisplay().syncExec(new Runnable() {	
						@Override
						public void run() {
							// Created here but opened only once the panel has been built, so the
							// user never sees an empty window.
							shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
							shell.setText(((xml_name != null) ? xml_name : "config") + " - " + device.getDeviceAddress() + " (" + device.getDeviceName() + ")");
							shell.setImage(parentShell.getImage());
							shell.setLayout(new FillLayout());
						}
					});
						
					long startTime = System.currentTimeMillis();

					parentShell.getDisplay().syncExec(new Runnable() {	
						@Override
						public void run() {	
							pb.setSelection(1);
						}
					});

					startTime = System.currentTimeMillis();

					// Called outside syncExec; element 0 is the success flag and element 1 the
					// error text shown on failure.
					final Object[] statusArray = initXmlDocuments();
					final boolean xml_status = (boolean) statusArray[0];
					
					parentShell.getDisplay().syncExec(new Runnable() {	
						@Override
						public void run() {
							pb.setSelection(2);

							if (xml_status) {
								long startTime = System.currentTimeMillis();

								// No structure or array index is preselected, and arrays are shown
								// as tables.
								boolean status = createPanel(shell, null, null, true);
								
								pb.setSelection(3);
								// The progress window is closed before the result window opens, so
								// the two modal shells are not shown together.
								progressShell.close();
								
								if (status) {
									shell.layout();
									shell.pack();

									// When no bounds are calculated, the packed size and default
									// position are kept.
									Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
									if (rect != null) {
										shell.setBounds(rect);
									}
									
									shell.open();
								} else {
									// The controls builder produced nothing, so the shell is
									// dropped rather than opened empty.
									shell.dispose();
								}
							} else {
								progressShell.close();
								MsgBox.displayBox(parentShell, SWT.ERROR, "NMP", "XML Document init error!" + "\n\n" + (String) statusArray[1]);
							}
						}
					});
				} catch (Exception e) {
					// Failures here are only logged; no message box is shown for them.
					NmpLogManager.getLogManager().debugLog(e);
				}
				
				// Wakes the display's event loop so it handles the UI work queued by the task.
				parentShell.getDisplay().wake();
			}
		};
		
		/*
		 * Execute task in UI thread but display busy cursor until the task has finished...
		 */
		BusyIndicator.showWhile(parentShell.getDisplay(), initTask);
	}
	
	/**
	 * Embedded variant with no progress window; the caller's layout is replaced by FillLayout so
	 * the scrolled area fills it, and the result of createPanel is ignored.
	 */
	public void status_panel(Composite parentControl, String selectedStructureName, List<Integer> selectedArrayIndex, boolean displayArrayAsTable) {
		parentControl.setLayout(new FillLayout());
		
		long startTime = System.currentTimeMillis();

		startTime = System.currentTimeMillis();
		
		Object[] statusArray = initXmlDocuments();
		boolean xml_status = (boolean) statusArray[0];

		if (xml_status) {
			startTime = System.currentTimeMillis();

			createPanel(parentControl, selectedStructureName, selectedArrayIndex, displayArrayAsTable);
		} else {
			MsgBox.displayBox(parentControl.getShell(), SWT.ERROR, "NMP", "XML Document init error!" + "\n\n" + (String) statusArray[1]);
		}
	}
	
	/**
	 * Returns false when createControlsPanel gives null, which the window path uses to dispose its
	 * shell.
	 */
	private boolean createPanel(Composite top_container, String selectedStructureName, List<Integer> selectedArrayIndex, boolean displayArrayAsTable) {
		ScrolledComposite sc = new ScrolledComposite(top_container, SWT.H_SCROLL | SWT.V_SCROLL);

		Composite mainControlsContainer = createControlsPanel(sc, selectedStructureName, selectedArrayIndex, displayArrayAsTable, true);

		if (mainControlsContainer != null) {
			// The layout is set after the content is built; two columns with 15 pixels between
			// them.
			GridLayout controlsLayout = new GridLayout(2, false);
			controlsLayout.horizontalSpacing = 15;
			mainControlsContainer.setLayout(controlsLayout);
	
			sc.setContent(mainControlsContainer);
			sc.pack();
			sc.forceFocus();
			
			return true;
		}
		
		return false;
	}
}
