/*
 * Shows a modal SWT window that lists zip-packaged apps from two folders: a relative APP_STORE
 * folder and an APP_STORE folder under the application data path. openAppManager builds the
 * window, then runs a busy-indicator job whose worker thread hands the listing back to the UI
 * thread through syncExec. listApps advances a progress bar for each matching file and calls
 * createAppEntry, which builds one row per archive with an icon read from inside the zip. The Open
 * App button runs importApp, which copies a chosen zip into the data-path folder under a
 * collision-free name and adds a row for the copy; the widget fields set in openAppManager must
 * exist before any of these run.
 */
package com.selvevio.device.xmlG6Switches.gui.appStore;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class AppsManager {

	/**
	 * Standalone entry point: the event loop ends only when the parent shell is disposed, so
	 * closing the manager window alone leaves the loop running.
	 */
	public static void main(String[] args) {

		//init display and shell
		Display display = GuiDisplay.getDisplayInstance();
		Shell parentShell = new Shell(display);
		//create manager
		AppsManager apps = new AppsManager();
		apps.openAppManager(parentShell);
		//main loop
		while (!parentShell.isDisposed()){
			if (!parentShell.getDisplay().readAndDispatch()){
				display.sleep();
			}
		}
	}

	/**
	 * Used here only to read the localized label of the Close button.
	 */
	private ApplicationLogic al = null;
	private FilenameFilter filenameFilter = null;
	
	public AppsManager() {
		al = ApplicationLogic.getApplicationLogicInstance();
		
		// Shared by the progress count in openAppManager and by listApps, so both see the same set
		// of files.
		filenameFilter = new FilenameFilter() {
			 
		      @Override
		      public boolean accept(File dir, String name) {
		    	  // Accepts only names whose last dot is past index 0 and whose extension is
		    	  // exactly ".zip", case-sensitive: "app.zip" passes, while ".zip" (dot at 0),
		    	  // "app.ZIP" and "app" do not.
		    	  if (name.lastIndexOf('.')>0)
					{
						// get last index for '.' char
						int lastIndex = name.lastIndexOf('.');
						
						// get extension
						String extension = name.substring(lastIndex);
						
						// match path name extension
						if (extension.equals(".zip"))
						{
							return true;
						}
					}
					
					return false;
		      }
		};
	}
	
	//private variables
	private boolean close_allowed = true;
	/**
	 * Widget fields are assigned in openAppManager; listApps, importApp and createAppEntry read
	 * them, so they only work after that method has run.
	 */
	private Shell shell_this = null;
	private Composite composite_apps = null;
	private Label label_loading = null;
	private ProgressBar progress_loading = null;
	private Button button_open = null;
	private Button button_close = null;
	
	
	
	/**
	 * Open app store manager
	 * 
	 */
	public void openAppManager(Shell shell_parent) {
		
		
		//create manager shell
		shell_this = new Shell(shell_parent,SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell_this.setImage(shell_parent.getImage());
		shell_this.setText("App Store Manager");
		shell_this.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// close_allowed is assigned only at its declaration, so the close request always
				// goes through.
				e.doit = close_allowed;
			}

		});
		{
			//shell layout
			GridLayout shell_gl = new GridLayout(2, true);
			// Two equal columns let Open App and Close share the bottom row, while every other
			// control spans both columns.
			shell_this.setLayout(shell_gl);
			
			//scrolled
			ScrolledComposite sc = new ScrolledComposite(shell_this, SWT.H_SCROLL | SWT.V_SCROLL);
			// The scrolled area alone takes the spare height, so the loading label, progress bar
			// and buttons keep their natural size.
			sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
			
			
			//composite apps
			composite_apps = new Composite(sc,SWT.NONE);
			// Vertical rows with fill set stack the app entries and stretch them to the widest
			// one; all margins are zero so entries sit flush.
			RowLayout composite_rl = new RowLayout(SWT.VERTICAL);
			composite_rl.marginWidth = 0;
			composite_rl.marginHeight = 0;
			composite_rl.marginRight = 0;
			composite_rl.marginLeft = 0;
			composite_rl.marginTop = 0;
			composite_rl.marginBottom = 0;
			composite_rl.fill = true;
			composite_apps.setLayout(composite_rl);
			
			
			
			//label loading
			label_loading = new Label(shell_this,SWT.NONE);
			// The label and progress bar are temporary: the loading job disposes both once every
			// entry has been built.
			label_loading.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,1));
			label_loading.setText("Loading apps.... Please wait....");
			
			//progress loading
			progress_loading = new ProgressBar(shell_this,SWT.BORDER | SWT.SMOOTH);
			progress_loading.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,1));
			//pack composite
			composite_apps.pack();
			//apply content
			sc.setContent(composite_apps);

			//separator
			Label separator = new Label(shell_this,SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,1));
			//button open
			button_open = new Button(  shell_this, SWT.PUSH );
			button_open.setText("Open App");
			button_open.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			// The import runs on the UI thread from this listener, after the initial listing has
			// finished.
			button_open.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					importApp();
				}
			});
			//button close
			button_close = new Button(  shell_this, SWT.PUSH );
			button_close.setText(al.bundle.getString("global.buttonClose"));
			button_close.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			button_close.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// close() raises shellClosed, so the listener above still decides whether the
					// window goes away.
					shell_this.close();
				}
			});
		}
		
		
		//pack shell
		shell_this.pack();
		
		// calculate window size and position
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell_this);

		// set window size and location (at least 450 x 500)
		shell_this.setLocation(rect.x, rect.y);
		// Location is applied first, then the size is raised to the 450 x 500 minimum; a
		// calculated 400 x 600 becomes 450 x 600.
		shell_this.setSize(Math.max(rect.width, 450), Math.max(rect.height, 500));

		//open the manager shell
		shell_this.open();
		
		
		//do job
		Runnable longJob = new Runnable() {

		   // Written by the worker thread after syncExec returns and read by the dispatch loop in
		   // run to know when to stop.
		   boolean done = false;
		    public void run() {

		    	// The worker only calls syncExec, so all widget work happens on the UI thread,
		    	// which keeps dispatching in the loop below; the worker blocks until that work is
		    	// done.
		    	Thread thread = new Thread(new Runnable() {
		    		public void run() {
		    			shell_this.getDisplay().syncExec(new Runnable() {
		    		        public void run() {
		    		        	File directory_apps = new File("APP_STORE");
		    		        	File directory_local_apps = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/APP_STORE");
		    		        	        				
		    	    			File[] apps = directory_apps.listFiles(filenameFilter);
		    	    			File[] local_apps = directory_local_apps.listFiles(filenameFilter);
		    	    			// A missing or unreadable folder yields null and counts as 0; with
		    	    			// 3 matching zips in APP_STORE and 2 in the data-path folder the
		    	    			// maximum is 5.
		    	    			int maximumValue = (apps!=null?apps.length:0)+(local_apps!=null?local_apps.length:0);
		    	    			progress_loading.setMaximum(maximumValue);
		    	    			
		    	    			// The list is hidden while entries are created and shown again
		    	    			// once both folders have been read.
		    	    			composite_apps.setVisible(false);
		    	    			
		    	    			listApps(directory_apps);
		    	    			listApps(directory_local_apps);
		    	    			
		    	    			composite_apps.setVisible(true);
		    	    			// Forces the bar to full even if the per-file increments ended
		    	    			// below the maximum.
		    	    			progress_loading.setSelection(progress_loading.getMaximum());
		    	    			
		    	    			//delete loading components
		    	    			label_loading.dispose();
		    	    			progress_loading.dispose();
		    	    			
		    	    			// Re-layout after the disposal so the freed rows are given back to
		    	    			// the scrolled list.
		    	    			shell_this.layout();
		                    }
		    		    });
		    			
		    			
			    
		    			
		    			// wake() rouses the UI thread if it is sleeping, so the loop rechecks done
		    			// instead of waiting for the next event.
		    			done = true;
		                // we have to wake the thread -- otherwise
		                // it'll still be waiting for the next event
		                shell_this.getDisplay().wake();
		    		}
		        });
		    	
		    	    	
		    	thread.start();
		    	
		        // we wait until done gets signaled
		        while(!done && !shell_this.isDisposed()) {
		          // The loop also stops if the window is disposed first, so the job never waits on
		          // a closed shell.
		          if( !shell_this.getDisplay().readAndDispatch( ) ) {
		            shell_this.getDisplay().sleep();
		          }
		        }
		    }
		  };
		
		// showWhile runs longJob on the calling UI thread with a busy cursor; the nested loop
		// inside keeps the window painting while the job is pending.
		BusyIndicator.showWhile(shell_this.getDisplay(), longJob);		
	}
	
	
	
	
	/**
	 * List apps
	 * 
	 * @param directory_apps app store folder
	 */
	private void listApps(File directory_apps)
	{
		// listFiles returns null when the folder is missing or unreadable, which the check below
		// turns into an empty listing.
		File[] apps = directory_apps.listFiles(filenameFilter);
		//folder missing or not readable
		if (apps == null) {
			return;
		}
		
			//create a component for each app
		for (File file : apps) {
			//create app entry
			createAppEntry(file);
			//update progress bar
			progress_loading.setSelection(progress_loading.getSelection()+1);
				
		}
	}
	
	/**
	 * The dialog returns null on cancel; a chosen file that no longer exists is ignored, otherwise
	 * it is copied and given a new entry.
	 */
	private void importApp()
	{
		// select file
		FileDialog dialog = new FileDialog(shell_this, SWT.OPEN);
		dialog.setText("Select App File");
		dialog.setFilterExtensions(new String[] { "*.zip" });
		// choose file
		String path = dialog.open();
		// check if user canceled
		if (path != null) {
			// create file
			final File appFile = new File(path);
			// check if exist
			if ((appFile != null) && (appFile.exists())) {
				//do job
				Runnable longJob = new Runnable() {
	
				   boolean done = false;
				    public void run() {
				    	Thread thread = new Thread(new Runnable() {
				    		public void run() {
				    			shell_this.getDisplay().syncExec(new Runnable() {
				    		        public void run() {
				    		        	// Starts with copy counter 0 so the first attempt keeps
				    		        	// the original name; a null or missing result means the
				    		        	// copy failed and no entry is added.
				    		        	File tmpAppFile = importAppIntoAppsFolder(appFile,0);
				    		        	if(tmpAppFile!=null&&tmpAppFile.exists()) createAppEntry(tmpAppFile);
				           
				                    }
				    		    });
				    			
				    			done = true;
				                // we have to wake the thread -- otherwise
				                // it'll still be waiting for the next event
				                shell_this.getDisplay().wake();
				    		}
				        });
				    	
				    	    	
				    	thread.start();
				    	
				        // we wait until done gets signaled
				        while(!done && !shell_this.isDisposed()) {
				          if( !shell_this.getDisplay().readAndDispatch( ) ) {
				            shell_this.getDisplay().sleep();
				          }
				        }
				    }
				  };
				BusyIndicator.showWhile(shell_this.getDisplay(), longJob);
			}
		}
	}
	
	
	/**
	 * Import app
	 * 
	 * @param appFile app file
	 */
	private File importAppIntoAppsFolder(final File appFile,int copyCounter)
	{
		//check if app not null and exiting
		if((appFile!=null)&&appFile.exists())
		{
			// Any failure in creating the folder or copying is logged and the method falls through
			// to return null.
			try {
				//create app store folder
				File directory = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/APP_STORE");
				
				//check if not existing and create
				if(!directory.exists())
				{
					// Creates the data-path APP_STORE folder and any missing parents before the
					// first import.
					directory.mkdirs();
				}
				
				// The name is split at the last dot past index 0 and the counter inserted before
				// the extension: copying "app.zip" when "app.zip" and "app_1.zip" exist recurses
				// with 1, then 2, and writes "app_2.zip".
				String destinationFileName = null;
				
				//get name and extension
				if (appFile.getName().lastIndexOf('.')>0)
				{
					// get last index for '.' char
					int lastIndex = appFile.getName().lastIndexOf('.');
					// get name
					String name = appFile.getName().substring(0,lastIndex);
					// get extension
					String extension = appFile.getName().substring(lastIndex);
					// set destination name
					destinationFileName = name+(copyCounter!=0?"_"+copyCounter:"")+extension;
				}
						
				//create destination file						
				File destinationFile = new File(directory,destinationFileName);
				
				//check if file already exists
				if(destinationFile.exists())
				{
					//increase copy counter
					copyCounter++;
					//retry to import with new name
					return importAppIntoAppsFolder(appFile,copyCounter);
				}
				
				//copy file into apps folder
				FileUtils.copyFile(appFile, new File(directory,destinationFileName));
				
				//return destination file
				return destinationFile;
			} catch (Exception e) {
				//debug log error
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		//return null
		return null;
	}
	
	/**
	 * Create app entry
	 * 
	 * @param appFile app file
	 */
	private void createAppEntry(File appFile)
	{
		// Closed in the finally block so the archive handle is released on both success and
		// failure.
		ZipFile zf = null;
		try {
			//composite app
			Composite composite_app = new Composite(composite_apps,SWT.NONE);
			composite_app.setBackground(composite_app.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			composite_app.setLayout(new GridLayout(2, false));
			//get sub items by using zip file
			zf = new ZipFile(appFile);
			
			// The icon is read from a fixed entry name at the root of the archive, and the same
			// entry is used for every app.
			final ZipEntry entry = zf.getEntry("LinkDownDisable.png");
			final InputStream in = zf.getInputStream(entry);
			//icon display
			final Image icon = new Image(composite_apps.getDisplay(),in);
			// A fixed 128 x 128 cell spanning two grid rows, so the details panel and the action
			// buttons stack in the second column beside the icon.
			GridData gd = new GridData(128, 128);
			gd.verticalSpan = 2;
			// NO_REDRAW_RESIZE repaints only newly exposed areas when the canvas is resized.
			final 	Canvas canvas_icon = new Canvas(composite_app,SWT.BORDER | SWT.NO_REDRAW_RESIZE);
			canvas_icon.setBackground(canvas_icon.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			canvas_icon.setLayoutData(gd);
			
			canvas_icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// Drawn unscaled at the top-left corner, so an image larger than the canvas is
					// clipped.
					e.gc.drawImage(icon,0,0);
				}
			});
			canvas_icon.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if(icon!=null&&!icon.isDisposed())
						icon.dispose();
				}
			});	
			
			
					
					
			//composite app details			
			Composite composite_details = new Composite(composite_app,SWT.BORDER);
			composite_details.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			composite_details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			composite_details.setLayout(new GridLayout(2, false));
			
			//app details
			Label l= new Label(composite_details, SWT.NONE);
			l.setText("App Name:");
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			l.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			l.setLayoutData(new GridData());
			l= new Label(composite_details, SWT.NONE);
			l.setText(appFile.getName());
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			l.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			l.setLayoutData(new GridData());
			
			l= new Label(composite_details, SWT.NONE);
			l.setText("App Info:");
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			l.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			l.setLayoutData(new GridData());
			l= new Label(composite_details, SWT.NONE);
			l.setText("short app descriptipn");
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			l.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			l.setLayoutData(new GridData());
			
			Button button_help = new Button(composite_details,SWT.FLAT);
			button_help.setToolTipText("Click here for more info");
			button_help.setLayoutData(new GridData(GridData.END, GridData.END, true, true,2,1));
			
			// The help icon comes from the application's shared image map and is not disposed
			// here.
			button_help.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("help_small"));
			button_help.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
				}
			});
			
			composite_details.pack();
			
			
			Composite composite_actions = new Composite(composite_app,SWT.BORDER);
			composite_actions.setBackground(composite_details.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			composite_actions.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));			
			RowLayout rl = new RowLayout(SWT.HORIZONTAL);
			rl.fill=true;
			composite_actions.setLayout(rl);
			
			//actions
			Button bt_install = new Button(composite_actions,SWT.PUSH);
			bt_install.setText("Install");
			Button bt_uninstall = new Button(composite_actions,SWT.PUSH);
			bt_uninstall.setText("Uninstall");
			
			composite_actions.pack();
			
			
			
			composite_app.pack();			
			// Each entry is a child of the row layout of composite_apps, which requires RowData
			// layout data.
			composite_app.setLayoutData(new RowData());
			
			// The image is already decoded, so its stream can be closed; the zip itself is closed
			// in finally.
			in.close();
			
			composite_apps.layout();
			// Packing after each entry grows the content of the scrolled composite, so the
			// scrollbars follow the list as it is built or extended by an import.
			composite_apps.pack();			
			
			
		} catch (Exception e) {
			//debug log
			NmpLogManager.getLogManager().debugLog(e);
		} finally {
			// Runs on both paths; a failure while closing is only logged so it cannot hide the
			// result of the entry creation.
			if (zf != null) {
				try {
					zf.close();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		
	}
}
